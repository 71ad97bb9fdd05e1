package app.tv.ui;

import android.content.Context;

import java.io.File;

// On-disk image cache directory of ImageLoader ("LazyList" on external storage, else the app's cache dir)
public class FileCache {
    public File cacheDir;

    public FileCache(Context context) {
        // External storage is used only while it is mounted; otherwise the app's private cache
        // directory is used.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }
}
