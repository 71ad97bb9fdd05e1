/*
 * Loads images into ImageViews through a memory cache, then a disk cache, then an HTTP download,
 * doing the slow work on a five-thread pool. displayImage records which URL each view currently
 * wants, serves a memory hit at once, and otherwise queues a BitmapLoader. The loader downloads,
 * stores the result in the memory cache and posts a BitmapDisplayer to the handler. Both stages
 * check pendingViews through isImageViewReused, so a result for a URL the view no longer wants is
 * dropped.
 */
package app.tv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.uflix.appv2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Maps each view to the last URL requested for it; weak keys let views that are gone be
     * collected, and the synchronized wrapper lets pool threads read it while the UI thread
     * writes.
     */
    public Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap());
    public FileCache diskCache;
    public ExecutorService executor;
    public BitmapCache memoryCache = new BitmapCache();
    /**
     * Bound to the looper of the thread that builds the ImageLoader, so that thread must have a
     * looper and is where bitmaps get shown.
     */
    public Handler handler = new Handler();

    /**
     * Tries the disk cache file first; only when decodeFile returns null does it download the URL
     * into that file and decode it again. Any throwable yields null, and an OutOfMemoryError also
     * empties the memory cache.
     */
    public static Bitmap downloadBitmap(ImageLoader imageLoader, String url) {
        FileCache file = imageLoader.diskCache;
        // Disk cache entries are named after the URL's hash code
        File cacheFile = new File(file.cacheDir, String.valueOf(url.hashCode()));

        Bitmap bitmap = imageLoader.decodeFile(cacheFile);
        if (bitmap == null) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.setInstanceFollowRedirects(true);
                InputStream inputStream = httpURLConnection.getInputStream();
                OutputStream fileOutputStream = new FileOutputStream(cacheFile);
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer, 0, 1024);
                        if (read == -1) {
                            break;
                        }
                        // Copies in 1024-byte chunks; an exception while copying ends the loop,
                        // after which the file is still closed and whatever was written is
                        // decoded.
                        fileOutputStream.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                }
                fileOutputStream.close();
                httpURLConnection.disconnect();
                bitmap = imageLoader.decodeFile(cacheFile);
            } catch (Throwable th) {
                th.printStackTrace();
                if (th instanceof OutOfMemoryError) {
                    BitmapCache memoryCache = imageLoader.memoryCache;
                    try {
                        memoryCache.entries.clear();
                        memoryCache.size = 0;
                    } catch (NullPointerException e2) {
                        e2.printStackTrace();
                    }
                }
                bitmap = null;
            }
        }

        return bitmap;
    }

    public void displayImage(String url, ImageView imageView) {
        // Recorded before the cache lookup, so a loader already running for an older URL on this
        // view sees the change and drops its result.
        pendingViews.put(imageView, url);
        BitmapCache memoryCache = this.memoryCache;
        Bitmap bitmap = null;
        try {
            if (memoryCache.entries.containsKey(url)) {
                bitmap = memoryCache.entries.get(url);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Cache misses run on the pool; with five threads, further requests wait in the
            // executor's queue.
            executor.submit(new BitmapLoader(new ImageRequest(url, imageView)));
        }
    }

    public ImageLoader(Context context) {
        this.diskCache = new FileCache(context);
        this.executor = Executors.newFixedThreadPool(5);
    }

    /**
     * The first pass only reads the image bounds; options is then replaced with fresh defaults, so
     * the second pass decodes at full size. A missing file returns null without a trace, which is
     * how downloadBitmap detects a disk-cache miss.
     */
    public final Bitmap decodeFile(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            options = new BitmapFactory.Options();
            FileInputStream stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isImageViewReused(ImageRequest imageRequest) {
        String str = pendingViews.get(imageRequest.view);
        // True when the view has no recorded URL or a different one: for a view asked for URL A
        // and then B, a loader still working on A gets true and stops.
        return str == null || !str.equals(imageRequest.url);
    }

    public class BitmapDisplayer implements Runnable {
        public Bitmap bitmap;
        public ImageRequest request;

        public BitmapDisplayer(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            if (ImageLoader.this.isImageViewReused(this.request)) {
                return;
            }
            if (this.bitmap != null) {
                this.request.view.setImageBitmap(this.bitmap);
            } else {
                // A null bitmap, from a failed download, shows the loading drawable instead.
                this.request.view.setImageResource(R.drawable.loading);
            }

        }
    }

    public class BitmapLoader implements Runnable {
        public ImageRequest request;

        public BitmapLoader(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // Checked before the download to skip work the view no longer needs, and again
                // after it because the view may have been given a new URL in the meantime.
                if (ImageLoader.this.isImageViewReused(this.request)) {
                    return;
                }
                Bitmap bitmap = ImageLoader.downloadBitmap(ImageLoader.this, this.request.url);
                ImageLoader.this.memoryCache.put(this.request.url, bitmap);
                if (ImageLoader.this.isImageViewReused(this.request)) {
                    return;
                }
                ImageLoader.this.handler.post(new BitmapDisplayer(bitmap, this.request));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public class ImageRequest {
        public String url;
        public ImageView view;

        public ImageRequest(String url, ImageView view) {
            this.url = url;
            this.view = view;
        }
    }
}
