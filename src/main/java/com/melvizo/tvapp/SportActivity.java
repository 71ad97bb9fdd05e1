/*
 * Shows the sports schedule screen. Preferences are read before the layout is built, so the saved
 * screen type picks either a full-screen landscape tablet layout with a side menu or a portrait
 * phone layout. After the views are found, a SportScheduleTask fills the schedule in the
 * background. On every resume the preferences are read again; on tablets the private menu button
 * is shown or hidden, and the menu is rebuilt once if HomeActivity.pendingRefresh was raised
 * elsewhere.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.LogHelper;
import app.tv.ui.MainMenuController;
import app.tv.ui.SportScheduleTask;

import java.util.ArrayList;
import java.util.Locale;

import base.BaseActivity;

public class SportActivity extends BaseActivity {
    /**
     * Session token from the "Session" preference, refreshed by loadPreferences; it is static so
     * other classes can read it.
     */
    public static String session;
    public Button btnMenu;
    public GridView gridView1;
    public Boolean isPrivate = false;
    public Button menuButton;
    public Boolean extPlayer = false;
    public String screen = "phone";
    public TextView textdata;
    public ProgressBar progBar;

    public static native String getNativeKey();

    static {
        // Loads the native "keys" library once, when the class is first initialized, so
        // getNativeKey can link to it.
        System.loadLibrary("keys");
        session = "";
    }

    public static String channelIdA = "hd-ch3";
    public static String channelIdB = "hd-ch3";
    public static String channelIdC = "hd-ch3";

    @Override
    public void onCreate(Bundle bundle) {
        // Must come before the screen check below; screen still holds its "phone" default until
        // this runs.
        loadPreferences();
        super.onCreate(bundle);
        setContentView(R.layout.activity_sport);
        menuButton = findViewById(R.id.btnMenuXxx);
        btnMenu = findViewById(R.id.btnMenuSport);
        // In tablet mode the screen hides the action bar, goes full screen, locks to sensor
        // landscape and gives focus to the sport menu button.
        if (screen.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            btnMenu.requestFocus();
            MainMenuController menuController = new MainMenuController(this);
            menuController.bindMenu();
            menuController.loadAccountInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.gridView1 = (GridView) findViewById(R.id.sportList);
        this.progBar = (ProgressBar) findViewById(R.id.loader);
        this.textdata = (TextView) findViewById(R.id.no_live);
        ArrayList tvChnList = LogHelper.createList(this.progBar, 0);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor. The activity is passed as the task
        // parameter.
        new SportScheduleTask(this, tvChnList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Reached only after super.attachBaseContext, because getSharedPreferences needs the base
        // context.
        SharedPreferences preferences = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languageVal = preferences.getString("languagesaved", "th");
        Locale locale = new Locale(languageVal);
        configuration.densityDpi = preferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);
        configuration.locale = locale;
        this.applyOverrideConfiguration(configuration);
    }

    /**
     * Called from both onCreate and onResume, so private mode, external player and screen type
     * saved by other screens take effect on return here.
     */
    public final void loadPreferences() {
        SharedPreferences userInfoPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        userInfoPrefs.getString("languagesaved", "th");
        session = userInfoPrefs.getString("Session", "");
        this.isPrivate = userInfoPrefs.getBoolean("private_enabled", false);
        userInfoPrefs.getBoolean("classichome", false);
        this.extPlayer = userInfoPrefs.getBoolean("extplayer", false);
        this.screen = userInfoPrefs.getString("screen", "phone");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        // Phone layouts skip this block, so menuButton visibility is only managed on tablets.
        if (this.screen.equals("tablet")) {
            if (!this.isPrivate) {
                this.menuButton.setVisibility(View.GONE);
                if (HomeActivity.pendingRefresh) {
                    // The flag is cleared before rebuilding, so one request causes one rebuild and
                    // later resumes do not repeat it.
                    HomeActivity.pendingRefresh = false;
                    new MainMenuController(this).bindMenu();
                }
            } else {
                this.menuButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
