/*
 * Browser screen for private content. It loads preference values into fields before
 * super.onCreate. On a tablet it goes full-screen landscape and binds the main menu; otherwise it
 * locks to portrait. It checks whether the saved category cache time is older than cacheMinutes
 * and starts CategoryLoadTask on the serial executor with the current time. onCreate resets the
 * movie, series and reruns position preferences, and onResume reloads preferences and restores the
 * gallery to the saved "xxx" category. Videos go to an external player through a view intent, and
 * two static helpers read and stamp per-item cache times in seconds.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.MainMenuController;
import app.tv.ui.CategoryLoadTask;
import app.tv.ui.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import base.BaseActivity;

public class PrivateActivity extends BaseActivity {

    public static String session = "";
    public GridView movieGrid;
    public Activity activity = null;
    public Gallery categoryGallery;
    public int pageIndex = 0;
    public int scrollIndex = 0;
    public String contentCode = "";
    public String contentName = "";
    public String contentLastPos = "";
    public String contentYoutubeId = "";
    /**
     * Static, so these channel values are shared by every instance of this activity.
     */
    public static String channelCode = "";
    public static String channelName = "";
    public static String channelIcon = "";
    public Boolean privateEnabled = true;
    public Boolean extPlayer = false;
    public static String language = "th";
    public String screenType = "phone";
    public Integer vodCacheTime = 0;
    public Boolean cacheExpired = false;
    /**
     * Cache lifetime in minutes; the check multiplies it by 60, so 120 means 7200 seconds.
     */
    public Integer cacheMinutes = 120;
    public ImageView pageBackground;
    public Integer lastCategoryPos = 0;
    public Integer scrollPos = 0;
    public String lastCategoryName = "new";
    public ProgressBar loader;
    public int selectionToken;

    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // getNativeKey can be called.
        System.loadLibrary("keys");
    }
    public static native String getNativeKey();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must run before the screen-type check and the cache-age calculation, because both read
        // fields that this call fills.
        loadPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);

        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            MainMenuController mainMenu = new MainMenuController(this);
            mainMenu.bindMenu();
            mainMenu.loadAccountInfo();
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        loader = (ProgressBar) findViewById(R.id.loader);
        TextView noData = (TextView) findViewById(R.id.noData);
        loader.setVisibility(View.GONE);

        categoryGallery = (Gallery) findViewById(R.id.listCatMov);
        movieGrid = (GridView) findViewById(R.id.movieList);
        Button btnairtel = (Button) findViewById(R.id.btnMenuXxx);
        pageBackground = (ImageView) findViewById(R.id.page_background);
        this.activity = this;

        // Seconds since the epoch, cast to int, which is the same unit that setLastCache stores.
        int currentTimeStamp = (int) (System.currentTimeMillis() / 1000L);
        int cacheAge = currentTimeStamp - vodCacheTime;

        // For example, a cache saved at 1000 and a current time of 8300 give an age of 7300, which
        // is more than 7200, so the cache counts as expired. With no saved time the default is 0,
        // so the age equals the current time and the cache always counts as expired.
        if (cacheAge > cacheMinutes*60) {
            cacheExpired = true;
        }

        final ArrayList<HashMap<String, String>> categories = LogHelper.createList(loader,0);

        // The serial executor queues this task behind any other task on that executor instead of
        // running it in parallel.
        new CategoryLoadTask(this,currentTimeStamp,categories).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);

        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final SharedPreferences.Editor editorc = prefs.edit();
        // Clears the saved category and scroll state of the movie, series and reruns sections each
        // time this screen is created. commit writes the changes synchronously before onCreate
        // returns.
        editorc.putInt("movie_last_cat_pos", 0);
        editorc.putInt("series_last_cat_pos", 0);
        editorc.putInt("reruns_last_cat_pos", 0);
        editorc.putString("movie_last_cat", "xxxxx");
        editorc.putString("series_last_cat", "xxxxx");
        editorc.putString("reruns_last_cat", "xxxxx");
        editorc.putInt("movie_scroll_pos", 0);
        editorc.putInt("series_scroll_pos", 0);
        editorc.putInt("reruns_scroll_pos", 0);
        editorc.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // Restores the gallery from the "xxx" keys; it falls back to position 0 and the name "new"
        // when nothing is saved.
        lastCategoryPos = prefs.getInt("xxx_last_cat_pos", 0);
        lastCategoryName = prefs.getString("xxx_last_cat", "new");
        categoryGallery.setSelection(lastCategoryPos);
    }

    /**
     * Checks for the pro player package first. If it is missing, the free package is required;
     * when that is also missing, a toast is shown, the store page opens, and the method returns
     * without playing. Otherwise the intent targets the pro package when present and the free one
     * if not. It passes the title, the resume position and a request for a result, and starts with
     * request code 0.
     */
    public void playInMxPlayer(String data, String title, int resumeIndex){

        // Stays true only when the pro package is not installed.
        boolean freeplayer = true;
        try {
            getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro",PackageManager.GET_ACTIVITIES);
            freeplayer = false;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (freeplayer == true){

            try {
                getPackageManager().getPackageInfo("com.mxtech.videoplayer.ad",PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT);
                toast.show();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(data), "*/mkv");

        try {
            getPackageManager().getPackageInfo("com.mxtech.videoplayer.pro",PackageManager.GET_ACTIVITIES);
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        } catch (PackageManager.NameNotFoundException e) {
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        }

        intent.putExtra("secure_uri", true);
        intent.putExtra("title", title);
        intent.putExtra("position", resumeIndex);
        intent.putExtra("return_result", true);
        startActivityForResult(intent,0);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration override = new Configuration(base.getResources().getConfiguration());
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    /**
     * Fills the fields that onCreate and onResume depend on; the classichome value is read but not
     * kept.
     */
    public final void loadPreferences() {
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        prefs.getBoolean("classichome", false);
        extPlayer = prefs.getBoolean("extplayer", false);
        screenType = prefs.getString("screen", "phone");
        vodCacheTime = prefs.getInt("vodcats_last_cache", 0);
    }

    /**
     * Always writes to the fixed "xxx_scroll_pos" key, so each call overwrites the last.
     */
    public void saveScrollPosition(Integer pos){
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("xxx_scroll_pos", pos);
        editor.commit();
    }

    /**
     * Builds the key from both arguments. For example, "movie" and "12" give
     * "movie_last_cache_12". Returns 0 when that item was never stamped.
     */
    public static int getLastCache(PrivateActivity master, String itemName, String itemId) {
        final SharedPreferences prefs = master.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        return prefs.getInt(itemName + "_last_cache_" + itemId, 0);
    }

    /**
     * Stores the current time in seconds under the same key that getLastCache reads, so a caller
     * can compare it with a timestamp as onCreate does. commit writes it synchronously.
     */
    public static void setLastCache(PrivateActivity master, String itemName, String itemId) {
        int currentTimeStamp = (int)(System.currentTimeMillis() / 1000L);
        final SharedPreferences prefs = master.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(itemName + "_last_cache_" + itemId, currentTimeStamp);
        editor.commit();
    }
}
