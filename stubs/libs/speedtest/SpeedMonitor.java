/* Stand-in for the speed-test library's downloader (SpeedMonitor): fetches a URL on a background thread
   and reports start, progress (percent and average bits per second) and completion to its listener on the
   main thread. The last progress report, sent once the whole body is in, has percent exactly 100. */
package speedtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SpeedMonitor {

    /** Told about one download; every call carries the tag given to start. */
    public interface SpeedListener {
        void onStart(int tag, SpeedResult result);

        void onProgress(int tag, SpeedResult result);

        void onComplete(int tag, SpeedResult result);
    }

    private static final long REPORT_INTERVAL_MS = 200;

    public SpeedListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SpeedMonitor(Context context) {
    }

    public void start(final String url, final int tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, tag);
            }
        }, "SpeedMonitor").start();
    }

    private void download(String url, int tag) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            long total = conn.getContentLength();
            long start = SystemClock.elapsedRealtime();
            post(0, tag, new SpeedResult(0f, 0d));
            long bytes = 0;
            long lastReport = start;
            byte[] buffer = new byte[16384];
            try (InputStream in = conn.getInputStream()) {
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes += n;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= REPORT_INTERVAL_MS) {
                        lastReport = now;
                        float percent = total > 0 ? Math.min(99f, bytes * 100f / total) : 0f;
                        post(1, tag, new SpeedResult(percent, rate(bytes, now - start)));
                    }
                }
            } finally {
                conn.disconnect();
            }
            SpeedResult done = new SpeedResult(100f, rate(bytes, SystemClock.elapsedRealtime() - start));
            post(1, tag, done);
            post(2, tag, done);
        } catch (Exception e) {
            Log.e("SpeedMonitor", "download failed: " + url, e);
        }
    }

    private static double rate(long bytes, long millis) {
        return bytes * 8 * 1000.0 / Math.max(1, millis);
    }

    private void post(final int event, final int tag, final SpeedResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (event == 0) {
                    listener.onStart(tag, result);
                } else if (event == 1) {
                    listener.onProgress(tag, result);
                } else {
                    listener.onComplete(tag, result);
                }
            }
        });
    }
}
