/*
 * Receives speed test callbacks for the speed test screen. Each progress update has its speed
 * formatted and logged. When a run reports exactly 100 percent while the activity's serverCount is
 * 0, the speed is stored as secondSpeed and shown next to the name of entry 1 of speedtestList,
 * and serverCount is bumped. A one-second timer then compares the activity's firstSpeed with
 * secondSpeed and opens the best-server dialog with the chosen code and label. onStart and
 * onComplete do nothing.
 */
package app.tv.ui;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.peedTestActivity;

import java.util.HashMap;

import speedtest.SpeedMonitor.SpeedListener;
import speedtest.SpeedResult;

public class IspSpeedListener implements SpeedListener {
    public final peedTestActivity phone;
    public IspSpeedListener(peedTestActivity phone) {
        this.phone=phone;
    }

    @Override
    public void onStart(int i, SpeedResult speedResult) {


    }

    @Override
    public void onProgress(int index, SpeedResult result) {

        float percent = result.percent;
        double avgSpeed = result.speed.doubleValue();

        StringBuilder sb = new StringBuilder();
        sb.append(peedTestActivity.formatSpeed(avgSpeed));
        Log.e("SHOW_SPEED", sb.toString());

        // The float is compared exactly, so only an update reporting 100.0 moves on; 99.9 is only
        // logged.
        if (percent == 100.0F) {

            peedTestActivity current = phone;

            // Bumping serverCount below closes this gate, so later 100 percent updates leave the
            // screen and dialog alone until serverCount is 0 again.
            if (current.serverCount == 0) {

                current.status2.setVisibility(View.GONE);
                current.secondSpeed = avgSpeed;
                // speedtestList must hold at least two entries, and entry 1 must be a map with
                // "public_name", or this line throws.
                current.serverName2.setText((String) ((HashMap) current.speedtestList
                        .get(1)).get("public_name"));
                phone.timeText2.setText(peedTestActivity.formatSpeed(avgSpeed));
                current.serverCount++;
                current.running=Boolean.TRUE;
                // pick the faster of the two measured connections once the second test is done
                new CountDownTimer(1000L, 500L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        String ispCode;
                        String ispName;
                        // The comparison is strict, so equal speeds go to the else branch and pick
                        // code "3".
                        if (phone.firstSpeed > phone.secondSpeed) {
                            ispCode = "2";
                            ispName = "ISP A";
                        } else {
                            ispCode = "3";
                            ispName = "ISP B";
                        }

                        peedTestActivity.showBestServerDialog(phone, ispCode, ispName);

                    }
                }.start();

            }
        }

    }
    @Override
    public void onComplete(int i, SpeedResult speedResult) {

    }
}
