/*
 * Touch handler shared by two screens, chosen by mode. Mode 0 leaves the splash video for
 * MainActivity on any touch, and other modes show the VodPlayer2 controls.
 */
package app.tv.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.VodPlayer2;

public final class PlayerTouchListener2 implements View.OnTouchListener {
    public final int mode;
    public final Object owner;

    public PlayerTouchListener2(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                SplashVideoTask homeRedirect2 = (SplashVideoTask) owner;
                // Runs on every touch event delivered to the view, starting MainActivity and
                // finishing the splash activity.
                Intent intent = new Intent(homeRedirect2.activity.getApplicationContext(), MainActivity.class);
                homeRedirect2.activity.startActivity(intent);
                homeRedirect2.activity.finish();
                // Returning false leaves the event unconsumed, while the player branch returns
                // true to consume it.
                return false;
            default:
                VodPlayer2 player = (VodPlayer2) owner;
                player.showControls();
                return true;
        }
    }
}
