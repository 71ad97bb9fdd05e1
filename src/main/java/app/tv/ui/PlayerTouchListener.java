/*
 * Touch listener shared by two player activities: mode 0 shows the rerun player's controls, and
 * any other mode calls showOverlay(false) on the native TV player.
 */
package app.tv.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.melvizo.tvapp.RerunPlayerActivity2;
import com.melvizo.tvapp.TvExoPlayerActivityNative;

public final class PlayerTouchListener implements View.OnTouchListener {
   public final Object activity;
   public final int mode;

   public PlayerTouchListener(Activity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // Every touch returns true, which consumes the event, so views beneath get none of this
      // gesture.
      boolean handled;
      switch (this.mode) {
         case 0:
            RerunPlayerActivity2 rerunPlayer = (RerunPlayerActivity2)this.activity;
            rerunPlayer.showControls();
            handled = true;
            break;
         default:
            TvExoPlayerActivityNative tvPlayer = (TvExoPlayerActivityNative)this.activity;
            tvPlayer.showOverlay(Boolean.FALSE);
            handled = true;
      }

      return handled;
   }
}
