/*
 * Acts on a confirming dialog button in one of two activities, chosen by mode: mode 0 logs the
 * user out of HomeActivity and ends the process, and any other mode closes a peedTestActivity.
 */
package app.tv.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.peedTestActivity;

import java.util.Timer;

public final class ExitConfirmListener implements DialogInterface.OnClickListener {
   /**
    * Held as Object and cast in onClick, so mode must match the activity's real type or a
    * ClassCastException follows.
    */
   public final Object activity;
   public final int mode;

   public ExitConfirmListener(Activity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.mode) {
         case 0:
            HomeActivity home = (HomeActivity)this.activity;
            home.logout();
            // The static refresh timer is cancelled so it stops firing, and it may be null if it
            // was never started.
            Timer refreshTimer = HomeActivity.refreshTimer;
            if (refreshTimer != null) {
               refreshTimer.cancel();
            }

            // Sends the user to the launcher before finishing every activity in the task affinity,
            // and then System.exit ends the process.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.startActivity(homeIntent);
            home.finishAffinity();
            System.exit(0);
            break;
         default:
            peedTestActivity speedTest = (peedTestActivity)this.activity;
            speedTest.finish();
      }

   }
}
