/*
 * Builds the live TV home screen. It measures the display to choose a phone or tablet setup and
 * finds about a dozen horizontal channel rows. For each category it starts a background
 * ChannelAdapter task through loadCategory. Each task takes the category's XML channel list from a
 * per-category file cache, or from the API once that cache is older than its validity window, and
 * turns every channel element into a map. It then binds the matching row's adapter and click
 * listeners on the UI thread, and the "pop" category also fills the hero panel through showHero.
 * Static fields hold the session and the last chosen channel; loadPreferences refreshes them from
 * shared preferences, and playChannel and the row tasks read them. A response that cannot be
 * parsed logs the user out and opens MainActivity.
 */
package com.melvizo.tvapp;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.tv.ui.ActionClickListener;
import app.tv.ui.AdapterClickHandler;
import app.tv.ui.ApiClient;
import app.tv.ui.CategoryAdapter;
import app.tv.ui.ChannelClickListener;
import app.tv.ui.ChannelItemListener;
import app.tv.ui.ChannelPlayTask2;
import app.tv.ui.ContentListAdapter2;
import app.tv.ui.FavoriteTask2;
import app.tv.ui.HomeFocusListener;
import app.tv.ui.HomeFocusListener2;
import app.tv.ui.LogHelper;
import app.tv.ui.LogoutTask6;
import app.tv.ui.MainMenuController;
import app.tv.ui.PosterAnimatorListener;
import app.tv.ui.ProgramGuideTask;
import app.tv.ui.ScrollFocusListener;
import app.tv.ui.SportScheduleTask2;
import app.tv.ui.TvHomeClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Tv_Home extends AppCompatActivity {
    /**
     * Session token from preferences; onResume treats any value shorter than three characters as
     * no session, and every category request sends it as user_loggedsession.
     */
    public static String sessionId;
    /**
     * Code, name and icon of the channel to play next: loadPreferences seeds them from
     * preferences, the "pop" row overwrites them with its first channel, and playChannel reads
     * them.
     */
    public static String lastChannelCode;
    public static String lastChannelName;
    public static String lastChannelIcon;
    /**
     * Set at the end of onCreate; the session-failure path in ChannelAdapter uses it to show its
     * toast and start MainActivity.
     */
    public static Activity currentActivity;
    public HListView listCatDc;
    public HListView listCatEn;
    public HListView listCatFr;
    public HListView listCatFv;
    public HListView listCatKd;
    public HListView listCatMv;
    public HListView listCatNw;
    public HListView listCatOt;
    public HListView listCatSp;
    public HListView listCatSpl;
    public HListView listCatTv;
    public HListView listCatXx;
    public LinearLayout layoutNoContents;
    public ImageView pageBackground;
    public ImageView pageBackground2;
    public ProgressBar loader;
    public Button btnMenuXxx;
    public Button btnMenuTv;

    public Button heroPlay;
    public Button heroFav;
    public ImageView heroIcon;
    public TextView heroTitle;


    public TextView textCatDc;
    public TextView textCatEn;
    public TextView textCatFr;
    public TextView textCatKd;
    public TextView textCatMv;
    public TextView textCatNw;
    public TextView textCatOt;
    public TextView textCatSp;
    public TextView textCatSpl;
    public TextView textCatTv;
    public TextView textCatXx;
    public TextView epg1;
    public TextView epg2;
    public TextView epg3;
    public TextView textCatFv;
    public NestedScrollView catScroll;
    /**
     * Container top minus 100 pixels, taken in onCreate right after setContentView.
     */
    public Integer catTop = 0;
    /**
     * catPosition and subCatPosition travel to the built-in player as CATPOSITION and
     * SUBCATPOSITION extras.
     */
    public int catPosition = 0;
    public int subCatPosition = 0;
    public Boolean heroIsFavorite = Boolean.FALSE;
    public Boolean privateEnabled;
    /**
     * The chained assignment sets both flags to FALSE at construction; loadPreferences replaces
     * both with stored values before either is read.
     */
    public Boolean externalPlayer = privateEnabled = Boolean.FALSE;
    public String screenType = "phone";
    static {
        // The native library must be loaded before getNativeKey is called, or the call fails with
        // UnsatisfiedLinkError; the static block runs once, when the class is first initialized.
        System.loadLibrary("keys");
        sessionId = "";
        lastChannelCode = "";
        lastChannelName = "";
        lastChannelIcon = "";
        currentActivity = null;
    }

    /**
     * Stores the current Unix time in seconds under the key type + "_last_cache_" + channel. For
     * example, type "tv" and channel "cat_sp" give "tv_last_cache_cat_sp", the same key
     * ChannelAdapter reads to judge the cache's age. commit() writes synchronously, which is
     * acceptable because the callers here run inside doInBackground.
     */
    public static void saveCacheTime(Tv_Home home, String type, String channel) {
        long unixTime = System.currentTimeMillis() / 1000L;
        SharedPreferences sharedPreferences = home.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(type + "_last_cache_" + channel, (int) unixTime);
        editor.commit();
    }

    /**
     * Starts a FavoriteTask2 for the given channel on the shared thread pool, passing a
     * one-element array for the task's result.
     */
    public static void runFavoriteTask(Tv_Home home, String channelCode) {
        String[] result = new String[1];
        new FavoriteTask2(home, channelCode, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home);
    }

    /**
     * Implemented in the "keys" library loaded by the static initializer.
     */
    public static native String getNativeKey();

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate so that privateEnabled, session and last-channel values are
        // already set when the rows are requested further down.
        loadPreferences();
        super.onCreate(bundle);
        Glide.with(getApplicationContext()).resumeRequests(); // paused when an earlier one was destroyed, below
        setContentView(com.uflix.appv2.R.layout.tv_home);
        Button button = (Button) findViewById(com.uflix.appv2.R.id.btnMenuVod);
        Button button2 = (Button) findViewById(com.uflix.appv2.R.id.btnMenuSeries);
        this.btnMenuXxx = (Button) findViewById(com.uflix.appv2.R.id.btnMenuXxx);
        this.btnMenuTv = (Button) findViewById(com.uflix.appv2.R.id.btnMenuTv);
        Button button4 = (Button) findViewById(com.uflix.appv2.R.id.btnMenuSearch);
        ImageView imageView = (ImageView) findViewById(com.uflix.appv2.R.id.mainLogo);
        // Taken before any layout pass has run, so the value comes from the view's state at
        // inflation time rather than its on-screen position.
        this.catTop = Integer.valueOf(((LinearLayout) findViewById(com.uflix.appv2.R.id.catContainer)).getTop() - 100);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        float xdpi = displayMetrics.xdpi;
        // Display densities above 2000 dpi are replaced with 120 so the inch sizes stay finite.
        // For example, a reported xdpi of 2400 becomes 120.
        if (xdpi > 2000.0f) {
            xdpi = 120.0f;
        }
        float ydpi = displayMetrics.ydpi;
        if (ydpi > 2000.0f) {
            ydpi = 120.0f;
        }
        float widthInches = displayMetrics.widthPixels / xdpi;
        float heightInches = displayMetrics.heightPixels / ydpi;
        // Screen diagonal in inches decides between phone and tablet layout
        double diagonal = Math.sqrt(Math.pow(heightInches, 2.0d) + Math.pow(widthInches, 2.0d));
        Log.e("screen", String.valueOf(diagonal));
        // Exactly 6.75 inches still counts as a phone; only larger diagonals select the tablet
        // branch.
        if (!(diagonal > 6.75d)) {
            this.screenType = "phone";
        } else {
            this.screenType = "tablet";
        }
        // Only tablets hide the action bar, go fullscreen landscape, move focus to the TV menu
        // button and get a MainMenuController for the menu and account info; phones are locked to
        // portrait.
        if (this.screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            this.btnMenuTv.requestFocus();
            MainMenuController mainMenuController = new MainMenuController(this);
            mainMenuController.bindMenu();
            mainMenuController.loadAccountInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ImageView imageView2 = (ImageView) findViewById(com.uflix.appv2.R.id.accountIcon);
        this.textCatTv = (TextView) findViewById(com.uflix.appv2.R.id.textCatTV);
        this.listCatTv = (HListView) findViewById(com.uflix.appv2.R.id.ListCatTv);
        this.listCatSpl = (HListView) findViewById(com.uflix.appv2.R.id.ListCatSPL);
        this.textCatSpl = (TextView) findViewById(com.uflix.appv2.R.id.textCatSPL);
        this.listCatSp = (HListView) findViewById(com.uflix.appv2.R.id.ListCatSP);
        this.textCatSp = (TextView) findViewById(com.uflix.appv2.R.id.textCatSP);
        this.listCatFr = (HListView) findViewById(com.uflix.appv2.R.id.ListCatFR);
        this.textCatFr = (TextView) findViewById(com.uflix.appv2.R.id.textCatFR);
        this.listCatMv = (HListView) findViewById(com.uflix.appv2.R.id.ListCatMV);
        this.textCatMv = (TextView) findViewById(com.uflix.appv2.R.id.textCatMV);
        this.listCatDc = (HListView) findViewById(com.uflix.appv2.R.id.ListCatDC);
        this.textCatDc = (TextView) findViewById(com.uflix.appv2.R.id.textCatDC);
        this.listCatKd = (HListView) findViewById(com.uflix.appv2.R.id.ListCatKD);
        this.textCatKd = (TextView) findViewById(com.uflix.appv2.R.id.textCatKD);
        this.listCatNw = (HListView) findViewById(com.uflix.appv2.R.id.ListCatNW);
        this.textCatNw = (TextView) findViewById(com.uflix.appv2.R.id.textCatNW);
        this.listCatOt = (HListView) findViewById(com.uflix.appv2.R.id.ListCatOT);
        this.textCatOt = (TextView) findViewById(com.uflix.appv2.R.id.textCatOT);
        this.listCatEn = (HListView) findViewById(com.uflix.appv2.R.id.ListCatEN);
        this.textCatEn = (TextView) findViewById(com.uflix.appv2.R.id.textCatEN);
        this.textCatFv = (TextView) findViewById(com.uflix.appv2.R.id.textCatFV);
        this.listCatFv = (HListView) findViewById(com.uflix.appv2.R.id.ListCatFV);
        this.listCatXx = (HListView) findViewById(com.uflix.appv2.R.id.ListCatXX);
        this.textCatXx = (TextView) findViewById(com.uflix.appv2.R.id.textCatXX);
        this.epg1 = (TextView) findViewById(com.uflix.appv2.R.id.Epg1);
        this.epg2 = (TextView) findViewById(com.uflix.appv2.R.id.Epg2);
        this.epg3 = (TextView) findViewById(com.uflix.appv2.R.id.Epg3);
        this.layoutNoContents = (LinearLayout) findViewById(com.uflix.appv2.R.id.layoutNoContents);
        this.pageBackground = (ImageView) findViewById(com.uflix.appv2.R.id.page_background);
        this.pageBackground2 = (ImageView) findViewById(com.uflix.appv2.R.id.page_background2);
        ImageView imageView3 = (ImageView) findViewById(com.uflix.appv2.R.id.page_background_dark);
        this.catScroll = (NestedScrollView) findViewById(com.uflix.appv2.R.id.cat_scroll);
        ProgressBar progressBar = (ProgressBar) findViewById(com.uflix.appv2.R.id.loader);
        this.loader = progressBar;
        progressBar.setVisibility(View.GONE);
        Button button5 = (Button) findViewById(com.uflix.appv2.R.id.button7);
        this.heroPlay = (Button) findViewById(com.uflix.appv2.R.id.heroPlay);
        this.heroFav = (Button) findViewById(com.uflix.appv2.R.id.heroFav);
        this.heroIcon = (ImageView) findViewById(com.uflix.appv2.R.id.heroIcon);
        this.heroTitle = (TextView) findViewById(com.uflix.appv2.R.id.heroTitle);
        TextView textView = (TextView) findViewById(com.uflix.appv2.R.id.heroDescription);
        LinearLayout linearLayout = (LinearLayout) findViewById(com.uflix.appv2.R.id.luGen);
        // One selector drawable is shared by all twelve row focus listeners. Each listener class
        // gets indices 0 to 3 once: ScrollFocusListener for Tv, Dc, Mv and Spl; HomeFocusListener
        // for Xx, Fr, Ot and Nw; HomeFocusListener2 for Fv, Kd, Sp and En.
        final Drawable drawable = getResources().getDrawable(com.uflix.appv2.R.drawable.selector);
        this.listCatTv.setOnFocusChangeListener(new ScrollFocusListener(this, drawable, 0));
        this.listCatDc.setOnFocusChangeListener(new ScrollFocusListener(this, drawable, 1));
        this.listCatFr.setOnFocusChangeListener(new HomeFocusListener(this, drawable, 1));
        this.listCatKd.setOnFocusChangeListener(new HomeFocusListener2(this, drawable, 1));
        this.listCatMv.setOnFocusChangeListener(new ScrollFocusListener(this, drawable, 2));
        this.listCatOt.setOnFocusChangeListener(new HomeFocusListener(this, drawable, 2));
        this.listCatSp.setOnFocusChangeListener(new HomeFocusListener2(this, drawable, 2));
        this.listCatSpl.setOnFocusChangeListener(new ScrollFocusListener(this, drawable, 3));
        this.listCatNw.setOnFocusChangeListener(new HomeFocusListener(this, drawable, 3));
        this.listCatEn.setOnFocusChangeListener(new HomeFocusListener2(this, drawable, 3));
        this.listCatXx.setOnFocusChangeListener(new HomeFocusListener(this, drawable, 0));
        this.listCatFv.setOnFocusChangeListener(new HomeFocusListener2(this, drawable, 0));
        this.layoutNoContents.setVisibility(View.GONE);
        // The loader shows while the category tasks run; each task's onPostExecute hides it again,
        // so the first task to finish removes it.
        this.loader.setVisibility(View.VISIBLE);
        // Each loadCategory call starts its own task on the thread pool, so the rows may fill in
        // any order. The favorites row ("fav") is loaded in onResume, which always follows
        // onCreate.
        loadCategory("pop");
        ArrayList scheduleList = LogHelper.createList(this.loader, 0);
        new SportScheduleTask2(this, scheduleList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        loadCategory("cat_sp");
        loadCategory("cat_fr");
        loadCategory("cat_mv");
        loadCategory("cat_dc");
        loadCategory("cat_kd");
        loadCategory("cat_nw");
        loadCategory("cat_ot");
        loadCategory("cat_en");
        // The "99" row is requested only when private content is enabled in preferences.
        if (this.privateEnabled.booleanValue()) {
            loadCategory("99");
        }
        currentActivity = this;
    }


    /**
     * Fills the hero panel for one channel. It sets the title, loads the icon through Glide with a
     * crossfade and placeholder, starts a ProgramGuideTask for the channel, fades pageBackground
     * in from transparent, and rebinds the play and favorite buttons to this channel. Any
     * exception is caught and printed, so a failure leaves the panel partly updated instead of
     * closing the screen.
     */
    public void showHero(String channelCode, String channelName, final String iconUrl, final String screenshotUrl) {
        try {
            Log.e("anim", "Animation Started");
            this.heroTitle.setText(channelName);

            RequestBuilder request = Glide.with(getApplicationContext()).load(iconUrl);
            request.transition(DrawableTransitionOptions.withCrossFade());
            ((RequestBuilder) ((RequestBuilder) request.placeholder(com.uflix.appv2.R.drawable.loadingchannel)).diskCacheStrategy(DiskCacheStrategy.ALL)).into(this.heroIcon);
            ArrayList arrayList = new ArrayList<>();
            new ProgramGuideTask(this, channelCode, arrayList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.pageBackground, View.ALPHA,
                    0.0f, 1.0f);
            // The fade lasts 500 ms; its listener receives the screenshot URL.
            fadeIn.addListener(new PosterAnimatorListener(this, screenshotUrl));
            fadeIn.setDuration(500L);
            fadeIn.start();
            // Listeners are replaced on every call, so the hero buttons always act on the channel
            // most recently shown.
            this.heroPlay.setOnClickListener(new TvHomeClickListener(this, channelCode, channelName, iconUrl));
            this.heroFav.setOnClickListener(new ActionClickListener(this, 5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the channel held in the static lastChannel fields. With the external player enabled, a
     * ChannelPlayTask2 runs; otherwise the built-in TvExoPlayerActivityNative starts with the
     * channel and category positions as extras.
     */
    public void playChannel() {
        if (this.externalPlayer.booleanValue()) {
            // The task receives a one-element array as a holder for the stream URL.
            final String[] urlHolder = {""};

            ChannelPlayTask2 channelPlayTask2 = new ChannelPlayTask2(this, lastChannelCode, urlHolder, lastChannelName);
            // Codes containing "xxx-" play only when private content is enabled; otherwise
            // PinActivity opens with "from"="tv" and nothing plays from here.
            if (lastChannelCode.contains("xxx-")) {
                if (this.privateEnabled.booleanValue()) {
                    channelPlayTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
                    return;
                }
                Intent intent = new Intent(this, PinActivity.class);
                intent.putExtra("from", "tv");
                startActivity(intent);
                return;
            }
            channelPlayTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            return;
        }
        Intent intent2 = new Intent(this, TvExoPlayerActivityNative.class);
        LogHelper.logCall(new StringBuilder().append(lastChannelCode).append(","), lastChannelIcon, "sentdata");
        intent2.putExtra("LASTCHANNEL", lastChannelCode);
        intent2.putExtra("LASTCHANNELICON", lastChannelIcon);
        intent2.putExtra("LASTCHANNELNAME", lastChannelName);
        intent2.putExtra("CATPOSITION", this.catPosition);
        intent2.putExtra("SUBCATPOSITION", this.subCatPosition);
        startActivity(intent2);
    }


    /**
     * Runs before onCreate and wraps the base context with a configuration built from saved
     * settings. It uses the saved language, defaulting to "th"; the density, defaulting to
     * DENSITY_HIGH (240 dpi); and the screen width in dp, defaulting to 1280.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Preferences are read only after super.attachBaseContext, because getSharedPreferences
        // needs the base context to be attached.
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);

        Locale locale = new Locale(sharedPreferences.getString("languagesaved", "th"));
        configuration.densityDpi = sharedPreferences.getInt("screen_scale",DisplayMetrics.DENSITY_HIGH);
        configuration.screenWidthDp = sharedPreferences.getInt("screen_width",1280);
        configuration.locale = locale;
        applyOverrideConfiguration(configuration);
    }

    /**
     * Back always opens HomeActivity and finishes this screen, so it does not stay under
     * HomeActivity in the task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Glide requests are paused only when the activity is destroyed without finishing; the next
     * onCreate resumes them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            Glide.with(getApplicationContext()).pauseRequests();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Runs after onCreate on first launch and on every return to the screen; preferences are
     * re-read so changes made elsewhere take effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        // loadPreferences has just replaced screenType with the stored "screen" value (default
        // "phone"), so this branch follows the saved preference rather than the diagonal measured
        // in onCreate.
        if (this.screenType.equals("tablet")) {
            if (this.privateEnabled.booleanValue()) {
                this.btnMenuXxx.setVisibility(View.VISIBLE);
            } else {
                this.btnMenuXxx.setVisibility(View.GONE);
                // The shared pendingRefresh flag is reset before the menu is rebound, so one
                // request produces one rebind. This happens only on tablets with private content
                // disabled.
                if (HomeActivity.pendingRefresh.booleanValue()) {
                    HomeActivity.pendingRefresh = Boolean.FALSE;
                    new MainMenuController(this).bindMenu();
                }
            }
        }
        // Sessions shorter than three characters open ErrorActivity in a new task; the favorites
        // row below is still requested either way.
        if (sessionId.length() < 3) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Favorites are reloaded on every resume so the "fav" row reflects any favorites added or
        // removed while away; the task puts them in the favorites row.
        loadCategory("fav");
    }



    /**
     * Copies the last channel, session, player and private-content flags and the screen type from
     * the shared preferences file into this activity's fields. The last channel code and icon both
     * default to "hd-ch3" and the session to an empty string. The language and classic-home values
     * are read but not kept.
     */
    public final void loadPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        lastChannelCode = sharedPreferences.getString("userLastChannel","hd-ch3");
        lastChannelIcon = sharedPreferences.getString("userLastChannelIcon","hd-ch3");
        sharedPreferences.getString("languagesaved", "th");
        sessionId = sharedPreferences.getString("Session", "");
        this.externalPlayer = Boolean.valueOf(sharedPreferences.getBoolean("extplayer", false));
        this.privateEnabled = Boolean.valueOf(sharedPreferences.getBoolean("private_enabled", false));
        sharedPreferences.getBoolean("classichome", false);
        this.screenType = sharedPreferences.getString("screen", "phone");
    }

    /**
     * Hides the "no contents" layout and starts a ChannelAdapter task for the category with a
     * fresh list from LogHelper.createList. The task fills the list in the background and binds it
     * to a row afterwards.
     */
    public final void loadCategory(final String category) {
        this.layoutNoContents.setVisibility(View.GONE);
        final ArrayList channels = LogHelper.createList(this.loader, 0);
        new ChannelAdapter(category, channels).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Background loader for one category. doInBackground fetches or reads the cached XML and fills
     * the channel list; onPostExecute then shows and binds the matching row on the UI thread. A
     * task instance is single-use, so each loadCategory call creates a new one.
     */
    public class ChannelAdapter extends AsyncTask {
        // Read by the channel row listeners to reach the screen
        public final Tv_Home home = Tv_Home.this;
        /**
         * category is the catid sent to the API and also selects the row in onPostExecute;
         * channels is filled in the background and later handed to the row adapters.
         */
        public final String category;
        public final ArrayList channels;

        public ChannelAdapter(String category, ArrayList channels) {
            this.category = category;
            this.channels = channels;
        }

            @Override
            public Object doInBackground(Object[] objArr) {
                SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
                // A missing timestamp reads as 0, which makes the elapsed time huge, so a category
                // never cached before always counts as expired and is fetched.
                int lastCacheTime = sharedPreferences.getInt("tv_last_cache_" + category,0);
                long unixTime = System.currentTimeMillis() / 1000L;
                int timeSpent = (int) unixTime - lastCacheTime;
                int cacheValidityMinutes;
                // "pop" stays valid for 5 minutes (300 s), every other category for 15 minutes
                // (900 s). Example: cached at 1000, now 1250, so 250 s have passed; "pop" reads
                // its file, because only more than 300 s counts as expired.
                if (Objects.equals(category, "pop")) { cacheValidityMinutes = 5; } else { cacheValidityMinutes = 15; }
                int cacheValidityDurationInSeconds = cacheValidityMinutes * 60;
                boolean cacheExpired = timeSpent > cacheValidityDurationInSeconds;

                ApiClient apiClient = new ApiClient();
                // Each category has its own private cache file, "tvcache_" followed by the
                // category id.
                String cacheFileName = LogHelper.startBuilder("tvcache_").append(category).toString();
                double random = Math.random();
                StringBuilder sb = new StringBuilder();
                sb.append(getResources().getString(com.uflix.appv2.R.string.api_url));
                sb.append("tv/ch/get/cat/?catid=");
                sb.append(category);
                sb.append("&user_loggedsession=");
                sb.append(sessionId);
                sb.append("&r=");
                // A new Math.random() value in the query makes each request URL different.
                sb.append(random);
                String url = sb.toString();
                String fetch = "";
                if (cacheExpired) {
                    fetch = apiClient.fetch(url);
                    Log.d(LogHelper.startBuilder("XMLURL (TV ").append(category).append(")").toString(), url);
                    Log.d("XML", fetch);
                    try {
                        // A response containing "nosession" is neither written nor timestamped, so
                        // the next load fetches again instead of serving it from cache.
                        if (!fetch.contains("nosession")) {
                            FileOutputStream openFileOutput = openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                            openFileOutput.write(fetch.getBytes());
                            openFileOutput.close();
                            saveCacheTime(Tv_Home.this, "tv", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Lines are joined without their line breaks; this is fine for the XML
                        // parsed below but changes text that spans lines.
                        FileInputStream openFileInput = openFileInput(cacheFileName);
                        InputStreamReader inputStreamReader = new InputStreamReader(openFileInput);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuffer stringBuffer = new StringBuffer();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            stringBuffer.append(readLine);
                        }
                        inputStreamReader.close();
                        fetch = stringBuffer.toString();
                        Log.d("XMLCache (TV " + category, fetch);
                    } catch (FileNotFoundException unused) {
                        fetch = apiClient.fetch(url);
                        Log.d(LogHelper.startBuilder("XMLURL (TV ").append(category).append(")").toString(), url);
                        if (!fetch.contains("nosession")) {
                            try {
                                FileOutputStream openFileOutput2 = openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                                openFileOutput2.write(fetch.getBytes());
                                openFileOutput2.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            saveCacheTime(Tv_Home.this, "tv", category);
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                Document document = null;
                try {
                    // A DOMException is swallowed and leaves document null, which leads to the
                    // session-failure branch below.
                    document = apiClient.parseXml(fetch);
                } catch (DOMException unused2) {
                }
                if (document != null) {
                    NodeList channelNodes = document.getElementsByTagName("channel");
                    int i = 0;
                    // Each channel element becomes one map. The channel_* keys are filled from the
                    // XML, and the content_* keys repeat the same values: epg_now becomes
                    // content_sub_title, type is fixed to "tv" and last position to "NA", so the
                    // shared content adapters can read channels.
                    while (i < channelNodes.getLength()) {
                        HashMap hashMap = new HashMap();
                        Element element = (Element) channelNodes.item(i);
                        hashMap.put("channel_code", apiClient.getElementText(element,"channel_code"));
                        hashMap.put("channel_name", apiClient.getElementText(element,"channel_name"));
                        hashMap.put("channel_icon", apiClient.getElementText(element,"channel_icon"));
                        hashMap.put("channel_screenshot", apiClient.getElementText(element,"channel_screenshot"));
                        hashMap.put("have_package", apiClient.getElementText(element,"have_package"));
                        hashMap.put("content_type", "tv");
                        hashMap.put("content_code", apiClient.getElementText(element,"channel_code"));
                        hashMap.put("content_name_en", apiClient.getElementText(element,"channel_name"));
                        hashMap.put("content_sub_title", apiClient.getElementText(element,"epg_now"));
                        hashMap.put("content_poster", apiClient.getElementText(element,"channel_icon"));
                        hashMap.put("content_background", apiClient.getElementText(element,"channel_screenshot"));
                        hashMap.put("content_lastpos", "NA");
                        Log.e("loadchannel", apiClient.getElementText(element,"channel_code"));
                        channels.add(hashMap);
                        i++;
                    }
                } else {
                    // A missing document is treated as a failed session: a LogoutTask6 starts, a
                    // toast is posted to the UI thread, MainActivity is started through
                    // currentActivity, and this activity finishes. The method still returns
                    // normally, so onPostExecute binds the empty list.
                    new LogoutTask6(Tv_Home.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Tv_Home.this);

                    // Toasts need a looper, so show it on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Tv_Home.currentActivity, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                        }
                    });
                    Intent intent = new Intent(currentActivity, MainActivity.class);
                    currentActivity.startActivity(intent);
                    finish();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                // Both adapters are built for every category, but only "pop" uses
                // ContentListAdapter2; every other row uses CategoryAdapter.
                CategoryAdapter adapter = new CategoryAdapter(Tv_Home.this, channels, 1);
                ContentListAdapter2 contentListAdapter2 = new ContentListAdapter2(Tv_Home.this, channels, 1);
                if (!category.equals("pop")) {
                    if (category.equals("cat_sp")) {
                        Tv_Home.this.textCatSp.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatSp.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatSp.setAdapter(adapter);
                        // Listeners receive this task rather than the activity, and reach the
                        // screen through its home field.
                        Tv_Home.this.listCatSp.setOnItemClickListener(new AdapterClickHandler(this, channels, 4));
                        Tv_Home.this.listCatSp.setOnItemLongClickListener(new ChannelItemListener(this, channels, 4));
                    } else if (category.equals("cat_fr")) {
                        Tv_Home.this.textCatFr.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatFr.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatFr.setAdapter(adapter);
                        Tv_Home.this.listCatFr.setOnItemClickListener(new ChannelClickListener(this, channels, 5));
                        Tv_Home.this.listCatFr.setOnItemLongClickListener(new AdapterClickHandler(this, channels, 5));
                    } else if (category.equals("cat_mv")) {
                        Tv_Home.this.textCatMv.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatMv.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatMv.setAdapter(adapter);
                        Tv_Home.this.listCatMv.setOnItemClickListener(new ChannelItemListener(this, channels, 5));
                        Tv_Home.this.listCatMv.setOnItemLongClickListener(new ChannelClickListener(this, channels, 6));
                    } else if (category.equals("cat_dc")) {
                        Tv_Home.this.textCatDc.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatDc.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatDc.setAdapter(adapter);
                        Tv_Home.this.listCatDc.setOnItemClickListener(new AdapterClickHandler(this, channels, 6));
                        Tv_Home.this.listCatDc.setOnItemLongClickListener(new ChannelItemListener(this, channels, 6));
                    } else if (category.equals("cat_kd")) {
                        Tv_Home.this.textCatKd.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatKd.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatKd.setAdapter(adapter);
                        Tv_Home.this.listCatKd.setOnItemClickListener(new AdapterClickHandler(this, channels, 0));
                        Tv_Home.this.listCatKd.setOnItemLongClickListener(new ChannelItemListener(this, channels, 0));
                    } else if (category.equals("cat_nw")) {
                        Tv_Home.this.textCatNw.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatNw.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatNw.setAdapter(adapter);
                        Tv_Home.this.listCatNw.setOnItemClickListener(new ChannelClickListener(this, channels, 1));
                        Tv_Home.this.listCatNw.setOnItemLongClickListener(new AdapterClickHandler(this, channels, 1));
                    } else if (category.equals("cat_ot")) {
                        Tv_Home.this.textCatOt.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatOt.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatOt.setAdapter(adapter);
                        Tv_Home.this.listCatOt.setOnItemClickListener(new ChannelItemListener(this, channels, 1));
                        Tv_Home.this.listCatOt.setOnItemLongClickListener(new ChannelClickListener(this, channels, 2));
                    } else if (category.equals("cat_en")) {
                        Tv_Home.this.textCatEn.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatEn.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatEn.setAdapter(adapter);
                        Tv_Home.this.listCatEn.setOnItemClickListener(new AdapterClickHandler(this, channels, 2));
                        Tv_Home.this.listCatEn.setOnItemLongClickListener(new ChannelItemListener(this, channels, 2));
                    } else if (category.equals("99")) {
                        Tv_Home.this.textCatXx.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatXx.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatXx.setAdapter(adapter);
                        // The "99" row gets a click listener only, with no long-click handler.
                        Tv_Home.this.listCatXx.setOnItemClickListener(new ChannelClickListener(this, channels, 3));
                    } else {
                        Tv_Home.this.textCatFv.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatFv.setVisibility(View.VISIBLE);
                        Tv_Home.this.listCatFv.setAdapter(adapter);
                        Tv_Home.this.listCatFv.setOnItemClickListener(new AdapterClickHandler(this, channels, 3));
                        Tv_Home.this.listCatFv.setOnItemLongClickListener(new ChannelClickListener(this, channels, 4));
                    }
                } else {
                    Tv_Home.this.listCatTv.setVisibility(View.VISIBLE);
                    Tv_Home.this.textCatTv.setVisibility(View.VISIBLE);
                    Tv_Home.this.listCatTv.setAdapter(contentListAdapter2);
                    // The first channel of "pop" feeds the hero panel and becomes the default for
                    // playChannel through the static lastChannel fields.
                    if (!channels.isEmpty()) { // no hero when the list could not be loaded
                        HashMap first = (HashMap) channels.get(0);
                        Tv_Home.this.showHero((String) first.get("channel_code"), (String) first.get("channel_name"), (String) first.get("channel_icon"), (String) first.get("channel_screenshot"));
                        Tv_Home.lastChannelCode = (String) ((HashMap) channels.get(0)).get("channel_code");
                        Tv_Home.lastChannelName = (String) ((HashMap) channels.get(0)).get("channel_name");
                        Tv_Home.lastChannelIcon = (String) ((HashMap) channels.get(0)).get("channel_icon");
                    }
                    Tv_Home.this.listCatTv.setOnItemClickListener(new ChannelClickListener(this, channels, 0));
                    Tv_Home.this.listCatTv.setOnItemLongClickListener(new ChannelItemListener(this, channels, 3));
                }
                // Every task hides the shared loader when it finishes, even if other categories
                // are still loading.
                Tv_Home.this.loader.setVisibility(View.GONE);
            }
    }
}
