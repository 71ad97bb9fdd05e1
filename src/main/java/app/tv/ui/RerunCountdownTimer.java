/*
 * Countdown that hides the rerun player's controls when it runs out; ticks do nothing, so only the
 * total duration matters.
 */
package app.tv.ui;

import android.os.CountDownTimer;

import com.melvizo.tvapp.RerunPlayerActivity2;

public class RerunCountdownTimer extends CountDownTimer {
   public final RerunPlayerActivity2 activity;

   public RerunCountdownTimer(RerunPlayerActivity2 activity, long millis, long countDownInterval) {
      super(millis, countDownInterval);
      this.activity = activity;
   }

   @Override
   public void onTick(long millisUntilFinished) {
   }

   @Override
   public void onFinish() {
      RerunPlayerActivity2.hideControls(this.activity);
   }

}
