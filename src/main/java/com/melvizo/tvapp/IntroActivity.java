/*
 * Splash screen: it estimates the screen diagonal in inches and classifies the device as phone or
 * tablet. It saves that under "screen" for later activities, locks the orientation, and sizes the
 * video holder to cover the screen at 16:9, centring the part that overflows. It then starts
 * SplashVideoTask. Back is ignored, while DPAD center or Enter jumps to MainActivity; onStop stops
 * and suspends the video.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.uflix.appv2.R;

import app.tv.ui.SplashVideoTask;

public class IntroActivity extends Activity {
    public static final int DEFAULT_STATE = 0;
    public String screenType = "phone";

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float x;
        float y;
        // A reported dpi above 2000 is replaced by 120 on each axis before dividing.
        if (metrics.xdpi > 2000) {
            x = 120;
        } else {
            x = metrics.xdpi;
        }
        if (metrics.ydpi > 2000) {
            y = 120;
        } else {
            y = metrics.ydpi;
        }

        // Screen diagonal in inches
        float widthInches = metrics.widthPixels / x;
        float heightInches = metrics.heightPixels / y;
        double screenSize = Math.sqrt(Math.pow(heightInches, 2) + Math.pow(widthInches, 2));

        // Any diagonal above 6.75 inches counts as a tablet; an exact 6.75 stays a phone.
        boolean isTablet = screenSize > 6.75d;

        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            screenType = "tablet";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_intro);

        // Save screen type to shared preferences so other activities know it
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("screen", screenType);
        // commit writes to disk synchronously before the layout sizing below runs.
        editor.commit();

        // Resize video holder according to video resolution and screen size
        RelativeLayout videoHolder = (RelativeLayout) findViewById(R.id.video_holder);

        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        FrameLayout.LayoutParams holderParams = (FrameLayout.LayoutParams) videoHolder.getLayoutParams();

        int w = size.x;
        int h = size.y;

        int videoWidth = 1920;
        int videoHeight = 1080;
        float videoRatio = (float) videoWidth / videoHeight;
        float screenRatio = (float) size.x / size.y;

        // If the screen is wider than 16:9, the width is matched and the height is cropped:
        // 2560x1080 gives 2560x1440 with Y at -180. Otherwise the height is matched: a 1080x2340
        // portrait screen gives 4160x2340 with X at -1540. Integer division truncates both
        // results.
        if (videoRatio < screenRatio) {
            holderParams.width = w;
            holderParams.height = w * videoHeight / videoWidth;
            videoHolder.setX(0);
            videoHolder.setY((holderParams.height - size.y) / 2 * -1);
        } else {
            holderParams.width = h * videoWidth / videoHeight;
            holderParams.height = h;
            videoHolder.setX((holderParams.width - size.x) / 2 * -1);
            videoHolder.setY(0);
        }
        videoHolder.setLayoutParams(holderParams);

        String[] videoUrls = new String[1];
        SplashVideoTask splashVideoTask = new SplashVideoTask(this, videoUrls);
        // Plain execute uses AsyncTask's default serial executor, unlike the other screens.
        splashVideoTask.execute();

    }

    /**
     * The empty body swallows Back, so the splash can only be left through the keys handled in
     * onKeyDown.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                // Returns true so the key is consumed and is not passed on after the activity
                // finishes.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStop() {
        // Playback is stopped and the player suspended before super.onStop, whenever the splash
        // leaves the screen.
        VideoView videoview = (VideoView) findViewById(R.id.videoView);
        videoview.stopPlayback();
        videoview.suspend();

        super.onStop();
    }
}
