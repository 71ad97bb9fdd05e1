package app.tv.ui;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.peedTest_Phone;

import java.util.HashMap;

import speedtest.SpeedMonitor.SpeedListener;
import speedtest.SpeedResult;

public class IspSpeedListener implements SpeedListener {
    public final peedTest_Phone phone;
    public IspSpeedListener(peedTest_Phone phone) {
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
        sb.append("");
        sb.append(peedTest_Phone.formatSpeed(avgSpeed));
        Log.e("SHOW_SPEED", sb.toString());

        float progress = percent;
        if (progress == 100.0F) {

            peedTest_Phone current = phone;

            if (current.testRound == 0) {

                current.loadingView.setVisibility(View.GONE);
                current = phone;
                current.secondSpeed = avgSpeed;
                current.serverNameText.setText((String) ((HashMap) current.servers
                        .get(1)).get("public_name"));
                phone.speedText.setText(peedTest_Phone.formatSpeed(avgSpeed));
                current = phone;
                current.testRound++;
                current.testDone=Boolean.TRUE;
                // pick the faster of the two measured connections once the second test is done
                new CountDownTimer(1000l, 500l) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        String ispCode;
                        String ispName;
                        if (phone.firstSpeed > phone.secondSpeed) {
                            ispCode = "2";
                            ispName = "ISP A";
                        } else {
                            ispCode = "3";
                            ispName = "ISP B";
                        }

                        peedTest_Phone.selectIsp(phone, ispCode, ispName);

                    }
                }.start();

            }
        }

    }
    @Override
    public void onComplete(int i, SpeedResult speedResult) {

    }
}
