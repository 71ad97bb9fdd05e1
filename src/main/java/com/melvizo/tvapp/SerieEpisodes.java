/*
 * Episode list screen for one season. It reads the series name, code, season and background URL
 * from intent extras, sets the title and a "Season N" subtitle, and loads a season thumbnail and a
 * rounded background through Glide. The thumbnail URL is built from the code and season. An
 * EpisodeListTask loads the episodes on every resume with a fresh list. saveScrollPosition stores
 * an offset under eps_scroll_pos.
 */
package com.melvizo.tvapp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.ActionClickListener;
import app.tv.ui.EpisodeListTask;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;

public class SerieEpisodes extends AppCompatActivity {

    public GridView episodeGrid;
    public ProgressBar loader;
    public Button backButton;
    public TextView titleView;
    public TextView subtitleView;
    public String serieName = "";
    /**
     * Both are parsed from string extras in onCreate; the defaults hold only until then.
     */
    public Integer season = 0;
    public Integer serieCode = 0;
    public String backgroundUrl = "";

    public Integer scrollPosition = 0;

    public ImageView backgroundImage;
    public ImageView thumbImage;
    public Boolean extPlayerEnabled = false;
    public String screenType = "phone";

    /**
     * No Java body. The static block loads the native keys library on class initialization.
     */
    public native static String getNativeKey();

    public static String sessionId = "";

    static {
        System.loadLibrary("keys");
    }

    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo",MODE_PRIVATE);
        String language = sharedPref.getString("languagesaved","th");

        // Settings are read before super.onCreate so screenType can choose the window style. The
        // session goes into the shared static.
        sessionId = sharedPref.getString("Session", "");
        this.extPlayerEnabled = sharedPref.getBoolean("extplayer", false);

        this.screenType = sharedPref.getString("screen", "phone");

        super.onCreate(savedInstanceState);

        if (this.screenType.equals("tablet")) {
            this.getSupportActionBar().hide();

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_series_episodes);

        this.thumbImage = (ImageView) findViewById(R.id.imgThumb);
        this.backgroundImage = (ImageView) findViewById(R.id.imgBg);
        this.episodeGrid = (GridView) findViewById(R.id.epList);

        this.titleView = (TextView) findViewById(R.id.txtSerieTitle);
        this.subtitleView = (TextView) findViewById(R.id.txtSerieSubTitle);
        this.loader = (ProgressBar) findViewById(R.id.loader);
        this.backButton = (Button) findViewById(R.id.btnBack);

        this.serieName = getIntent().getStringExtra("SERIE_NAME");
        // SERIE_CODE and SEASON must be decimal strings. Integer.valueOf throws
        // NumberFormatException on a missing (null) or non-numeric extra.
        this.serieCode = Integer.valueOf(getIntent().getStringExtra("SERIE_CODE"));
        this.season = Integer.valueOf(getIntent().getStringExtra("SEASON"));
        this.backgroundUrl = getIntent().getStringExtra("BG_URL");

        this.titleView.setText(this.serieName);
        this.subtitleView.setText("Season " + season);

        this.backButton.setOnClickListener(new ActionClickListener(this, 3));

        // Example: code 42 and season 3 give image_url + "series/thumbs/42/S3/thumb.jpg". The
        // Integer.MIN_VALUE sizes below are Glide's SIZE_ORIGINAL.
        String thumbUrl = getResources().getString(R.string.image_url) + "series/thumbs/" + this.serieCode + "/S" + season + "/thumb.jpg";

        Glide.with(getApplicationContext()).load(thumbUrl).placeholder(R.drawable.placeholder).override(Integer.MIN_VALUE, Integer.MIN_VALUE).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.thumbImage);
        // The background URL is loaded as given, with no "na" or empty check, and its corners are
        // rounded by 50 pixels.
        Glide.with(getApplicationContext()).load(this.backgroundUrl).placeholder(R.drawable.background).apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.backgroundImage);

    }

    /**
     * Applies the saved locale, density and width before any resource lookups, as the other
     * screens do.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sharedPref.getString("languagesaved","th"));
        override.densityDpi = sharedPref.getInt("screen_scale",DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = sharedPref.getInt("screen_width",1280);
        override.locale = locale;
        this.applyOverrideConfiguration(override);
    }

    /**
     * Home, the up arrow enabled on phones, finishes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on first show and after every return, so the episodes are reloaded each time into a new
     * list. execute() uses the default serial executor.
     */
    public void onResume() {
        super.onResume();

        ArrayList menuItems = new ArrayList();

        new EpisodeListTask(this, menuItems).execute();
    }

    /**
     * commit writes synchronously. position is unboxed, so null throws NullPointerException.
     */
    public void saveScrollPosition(Integer position) {
        SharedPreferences sharedPref = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("eps_scroll_pos", position);
        editor.commit();
    }

}
