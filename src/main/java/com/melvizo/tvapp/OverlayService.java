/*
 * Service that shows the saved session text on screen as a window overlay. onCreate reads the
 * session, splits it into two lines and sets a random top-left offset. It then adds a blank layout
 * and the text view to the window manager with the same layout params. onDestroy removes those
 * same two views.
 */
package com.melvizo.tvapp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

public class OverlayService extends Service {

    public LinearLayout overlayLayout;
    public TextView overlayText;
    /**
     * Static and refreshed from preferences each time onCreate runs.
     */
    public static String session = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service only runs when it is started.
        return null;
    }

    @Override
    public void onCreate()
    {
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");

        super.onCreate();
        overlayLayout = new LinearLayout(this);
        Random timerandom = new Random();
        // nextInt(500) returns 0 to 499, so after adding one each offset is 1 to 500 pixels. These
        // become the left and top padding, which moves the text to a new spot every time the
        // service is created.
        int randomint1 = timerandom.nextInt(500) + 1;
        int randomint2 = timerandom.nextInt(500) + 1;
        // The text splits at half its length. For a 7-character session, length/2 is 3, so the
        // first line gets 3 characters and the second gets 4. An empty session gives two empty
        // lines.
        String sesspart1 = session.substring(0,session.length()/2);
        String sesspart2 = session.substring(session.length()/2, session.length());
        overlayText = new TextView(this);
        overlayText.setText(sesspart1 + System.getProperty("line.separator") + sesspart2);
        overlayText.setTextColor(Color.WHITE);
        overlayText.setPadding(randomint1, randomint2, 10, 10);
        overlayText.setTextSize(20);

        // The views fill the screen, are translucent and are not focusable, so key input does not
        // go to the overlay.
        WindowManager.LayoutParams par = new WindowManager.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(overlayLayout, par);
        wm.addView(overlayText, par);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both views are removed because onCreate added both; removing only one would leave the
        // other on screen.
        if (overlayLayout != null){
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(overlayLayout);
            wm.removeView(overlayText);
        }
    }
}
