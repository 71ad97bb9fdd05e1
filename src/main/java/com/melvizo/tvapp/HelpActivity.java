/*
 * Help screen that loads reseller contact details in the background. onCreate reads the session
 * into a static field and goes full screen before inflating the layout, then starts
 * ResellerContactTask with the activity. onStart widens the window to the full screen width each
 * time the screen becomes visible.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.ResellerContactTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class HelpActivity extends Activity {
    public String contactInfo;
    /**
     * Static, so it is shared by every instance and refreshed on each onCreate before the task
     * starts.
     */
    public static String session = "";
    public TextView resellerContactText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so session is set when the task is started below.
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        prefs.getString("languagesaved", "th");

        session = prefs.getString("Session", "");
        super.onCreate(savedInstanceState);
        // Must come before setContentView; once content is added, the platform throws on it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_help);
        resellerContactText = (TextView) findViewById(R.id.resellercontact);

        ArrayList<HashMap<String, String>> packageList = new ArrayList<>();
        // The task is handed only the activity; it starts after resellerContactText is found.
        ResellerContactTask resellerContactTask = new ResellerContactTask(HelpActivity.this);
        resellerContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HelpActivity.this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        Locale myLocale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = myLocale;
        applyOverrideConfiguration(override);
    }

    @Override
    public void onStart() {
        super.onStart();
        // stretch the window to full width
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps every other window attribute, so only the width and height change.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The width fills the screen, while the height follows the content instead of filling it.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }
}
