/*
 * Progress listener for a two-server speed test on peedTestActivity. Each progress report logs the
 * formatted speed. When a report reaches exactly 100 percent while the activity's currentIndex is
 * 0, it records that speed as firstSpeed, shows the first server's name and speed, and starts a
 * new SpeedMonitor on the second list entry's url with an IspSpeedListener. Every 100 percent
 * report then advances currentIndex.
 */
package app.tv.ui;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.peedTestActivity;

import speedtest.SpeedMonitor;
import speedtest.SpeedMonitor.SpeedListener;
import speedtest.SpeedResult;

public class SpeedTestListener implements SpeedListener {
    public final peedTestActivity activity;

    public SpeedTestListener(peedTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(int index, SpeedResult result) {
    }

    @Override
    public void onProgress(int index, SpeedResult result) {
        float percent = result.percent;
        double speedMb = result.speed.doubleValue();
        Log.e("SHOW_SPEED", new StringBuilder("").append(peedTestActivity.formatSpeed(speedMb)).toString());
        // This is an exact float comparison: only a report of precisely 100.0 counts as finished.
        if(percent == 100.0F) {
            // After the first server finishes, start the test against the second one
            if(activity.currentIndex == 0) {
                activity.status.setVisibility(View.GONE);
                activity.firstSpeed = speedMb;
                activity.serverName1.setText(activity.speedtestList.get(activity.currentIndex).get("public_name"));
                activity.timeText1.setText(peedTestActivity.formatSpeed(speedMb));
                // speedtestList must hold at least two entries, or get(1) throws.
                String nextUrl = activity.speedtestList.get(1).get("url");
                Long startTime = System.currentTimeMillis();
                activity.running = Boolean.FALSE;
                Log.e("TesstRun2", activity.running.toString());
                SpeedMonitor speedmonitor = new SpeedMonitor(activity);
                speedmonitor.listener = new IspSpeedListener(activity);
                speedmonitor.start(nextUrl, 0);
            }

            // For example, the first finished run moves currentIndex from 0 to 1, so any later 100
            // percent report here only raises the index and starts nothing.
            ++activity.currentIndex;
        }
    }

    @Override
    public void onComplete(int index, SpeedResult result) {
    }
}
