package app.tv.ui;

import android.content.Context;

import java.io.File;

// On-disk image cache directory of ImageLoader ("LazyList" on external storage, else the app's cache dir)
public class FileCache {
    // the cache directory
    public File a;

    public FileCache(Context context) {
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            a = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        else
            a = context.getCacheDir();
        if (!a.exists())
            a.mkdirs();
    }
}
