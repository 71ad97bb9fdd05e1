package app.tv.ui;

import android.util.Log;

import com.melvizo.tvapp.peedTest_Phone;

import speedtest.SpeedMonitor;
import speedtest.SpeedMonitor.SpeedListener;
import speedtest.SpeedResult;

public class SpeedTestListener implements SpeedListener {
    public final peedTest_Phone activity;

    public SpeedTestListener(peedTest_Phone activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(int index, SpeedResult result) {
    }

    @Override
    public void onProgress(int index, SpeedResult result) {
        float percent = result.percent;
        double speedMb = result.speed.doubleValue();
        Log.e("SHOW_SPEED", new StringBuilder("").append(peedTest_Phone.formatSpeed(speedMb)).toString());
        if(percent == 100.0F) {
            // After the first server finishes, start the test against the second one
            if(activity.testIndex == 0) {
                activity.progressView.setVisibility(8);
                activity.downloadSpeed = speedMb;
                activity.serverNameText.setText(activity.serverList.get(activity.testIndex).get("public_name"));
                activity.speedText.setText(peedTest_Phone.formatSpeed(speedMb));
                String nextUrl = activity.serverList.get(1).get("url");
                Long startTime = System.currentTimeMillis();
                activity.testRunning = Boolean.FALSE;
                Log.e("TesstRun2", activity.testRunning.toString());
                SpeedMonitor speedmonitor = new SpeedMonitor(activity);
                speedmonitor.listener = new SpeedTestListener2(activity);
                speedmonitor.start(nextUrl, 0);
            }

            ++activity.testIndex;
        }
    }

    @Override
    public void onEnd(int index, SpeedResult result) {
    }
}
