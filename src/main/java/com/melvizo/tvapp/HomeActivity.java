/*
 * Builds the home screen of a streaming client. It fills horizontal rows of movies, series and
 * recently watched items from an XML web API, with a hero banner for the first newly added movie.
 * Each response is cached in a private file, and its save time is kept in the shared preferences
 * file "ihdfiveUserInfo"; a row reads the file until its time window runs out. The stored "screen"
 * preference chooses between a full-screen tablet layout with a menu controller and a portrait
 * phone layout with a navigation drawer. The lifecycle methods reload the preferences, check the
 * session every 60 seconds, and launch detail, player and settings screens. Static fields such as
 * sessionToken, language, screenType and currentActivity hold state that other classes can read.
 */
package com.melvizo.tvapp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.uflix.appv2.R;

import app.tv.ui.BackButtonListener;
import app.tv.ui.ChannelUrlTask;
import app.tv.ui.ApiClient;
import app.tv.ui.ContentClickListener4;
import app.tv.ui.ContentClickListener2;
import app.tv.ui.ContentClickListener3;
import app.tv.ui.ContentItemClickListener;
import app.tv.ui.ContentItemClickListener2;
import app.tv.ui.ContentListAdapter2;
import app.tv.ui.ExitConfirmListener;
import app.tv.ui.FavoriteStatusTask;
import app.tv.ui.FavoriteTask;
import app.tv.ui.HomeClickListener;
import app.tv.ui.HomeFocusListener3;
import app.tv.ui.HomeImageListener;
import app.tv.ui.HomeRefreshRunnable;
import app.tv.ui.HomeScrollFocusListener;
import app.tv.ui.HomeScrollFocusListener2;
import app.tv.ui.ImageLoadListener;
import app.tv.ui.MainMenuController;
import app.tv.ui.MixedListAdapter;
import app.tv.ui.NavigationAccountTask;
import app.tv.ui.SessionCheckTask;
import app.tv.ui.ShowNextListener;
import app.tv.ui.ShowPreviousListener;
import app.tv.ui.VodPlayClickListener;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every row loader hands its result list to an adapter and a click listener on the UI thread. The
 * loaders share one serial executor, so they run one at a time. The static fields are shared by
 * every instance of the activity.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    static {
        // Loads the native "keys" library when the class is first initialised, before getNativeKey
        // can be called. If the library is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }

    /**
     * Each HListView row has a TextView heading after it. The load tasks make a row and its
     * heading visible in onPostExecute when they attach an adapter.
     */
    public HListView listCatR;
    public TextView textCatR;
    public HListView listCatPopV;
    public TextView textCatPopV;
    public HListView listCatUpd;
    public TextView textCatUpd;
    public HListView listCatPopS;
    public TextView textCatPopS;
    public HListView listCatNs;
    public TextView textCatNs;
    public HListView listCatSr;
    public TextView textCatSr;
    public HListView listCatTgs;
    public TextView textCatTgs;
    public HListView listCatOgs;
    public TextView textCatOgs;
    /**
     * In this class, Tv and TvR only receive focus listeners in onCreate; no adapter is attached
     * to them here.
     */
    public HListView Tv;
    public TextView textCatTv;
    public HListView TvR;

    public TextView textItems;
    public HListView gridItems;

    /**
     * Goes into every API URL as the lang parameter. onCreate declares a local variable with the
     * same name, and that local does not change this static field.
     */
    public static String language = "th";
    /**
     * Read from the "Session" preference in onCreate and added to every API URL. onResume opens
     * ErrorActivity when the token is shorter than 3 characters, which includes the empty default.
     */
    public static String sessionToken = "";
    /**
     * userName and userIp are shown in the account text on both layouts. They are not assigned in
     * this class, so until something sets them, string concatenation prints them as "null".
     */
    public static String userName;
    public static String userIp;
    /**
     * Scratch buffers that LoadSeriesTask reuses for every series that has season elements. They
     * are instance fields, so they rely on the series tasks running one at a time on the serial
     * executor.
     */
    public List<String> seasonNames = new ArrayList<String>();
    public StringBuilder seasonsBuilder = new StringBuilder();

    public ImageView pageBackground;
    public ImageView pageBackground2;
    /**
     * Set in onCreate from catContainer.getTop() minus 100. A view returns 0 from getTop() before
     * its first layout pass, so the value is -100 at that point.
     */
    public Integer catScrollTop = 0;
    /**
     * A single static timer for the periodic session check. onCreate and onResume cancel any
     * earlier instance before a new one is made, so at most one timer from these methods keeps
     * running.
     */
    public static Timer refreshTimer;

    public static String lastTitle = "", tvQuality, vodServer, vodQuality;
    /**
     * The overlay delay in milliseconds. loadPreferences reloads it from "overlayDelay" and uses
     * 5000 when the key is missing.
     */
    public static int overlayDelayMs = 5000;
    /**
     * Either "tablet" or anything else, which is treated as the phone layout. loadPreferences
     * defaults it to "phone". It must be loaded before onCreate picks a layout.
     */
    public static String screenType = "", appVersion;
    /**
     * Defaults for the live channel handed to the TV player. loadPreferences overrides lastChannel
     * and lastChannelIcon from preferences, but it never changes lastChannelName.
     */
    public static String lastChannel = "hd-ch3", lastChannelIcon = "hd-ch3", lastChannelName = "Channel 3";
    public static String tvServer, vodAudio, vodSubs;
    public LinearLayout catContainer;
    public Button menuXxxButton;
    /**
     * Set at the end of onCreate. openSettings uses it to show the session failure toast and to
     * start MainActivity.
     */
    public static Activity currentActivity = null;
    /**
     * A one-shot flag that onResume consumes. When the private section is off, it rebinds the
     * tablet menu or the phone drawer header once and then resets the flag to false.
     */
    public static Boolean pendingRefresh = false;
    public static Boolean upToDate;
    /**
     * privateEnabled and externalPlayer are refreshed from "private_enabled" and "extplayer" each
     * time loadPreferences runs. They decide menu visibility and which TV player openSection uses.
     */
    public Boolean privateEnabled = false;
    public Boolean externalPlayer = false;
    public Boolean contentLoaded;

    /**
     * The hero banner's container and its buttons. showHero rebinds the buttons for each featured
     * item, and LoadMoviesTask makes heroBox visible only for the "new" category.
     */
    public ConstraintLayout heroBox;

    public Button heroPlay;
    public Button heroFav;
    public Button heroTrailer;

    /**
     * Set to the first "new" movie's code just before loadFavoriteStatus runs, whose task receives
     * only the activity.
     */
    public String lastContentCode;
    public String lastTabId = "0";

    /**
     * The trailer id of the current hero item. The value "NA" makes showHero hide the trailer
     * button.
     */
    public String heroYoutubeId;

    public TextView heroLabel;
    public TextView heroTitle;
    public TextView heroDescription;

    public ImageView posterImage;
    public ImageView posterImage2;
    /**
     * The displayed child of each switcher decides which image view and which Glide listener
     * showHero uses. switcher covers the backgrounds and switcher2 covers the posters.
     */
    public ViewSwitcher switcher;
    public ViewSwitcher switcher2;

    public LinearLayout layoutNoContents;
    public DrawerLayout drawerLayout;
    public ImageView accountIcon;
    /**
     * autoRefresh, refreshPending and classicHome are flags. refreshPending is set to true at the
     * end of each onResume, and classicHome follows the "classichome" preference.
     */
    public Boolean autoRefresh = true;
    public Boolean refreshPending = false;
    public Boolean classicHome = false;
    public Boolean heroIsFavorite;
    /**
     * Implemented in the native "keys" library that the static block loads.
     */
    public static native String getNativeKey();
    public String lastFilter = "";
    public String lastCatId = "";
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.drawable.top_logo);
        alertDialog.setTitle(getResources().getString(R.string.app_close_title));
        alertDialog.setMessage(getResources().getString(R.string.app_close_text));
        alertDialog.setNegativeButton(getResources().getString(R.string.generic_no), null);
        alertDialog.setPositiveButton(getResources().getString(R.string.generic_ok), new ExitConfirmListener(this, 0));

        // The dialog must be shown before getButton can return its buttons, and before the phone
        // width override below will hold.
        AlertDialog dialog = alertDialog.create();
        dialog.show();

        if(Objects.equals(screenType, "phone")){
            // On phones the dialog is widened to the full screen width after it is shown, so the
            // window's own default size does not replace it.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        // Load button styles, and set focus
        final Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // The "no" button takes focus, so a D-pad user who presses select at once stays in the
        // app.
        cancelButton.requestFocus();
        // Both buttons share the one buttonLayoutParams instance, whose 5-pixel end margin is set
        // in onCreate.
        cancelButton.setLayoutParams(buttonLayoutParams);
        okButton.setLayoutParams(buttonLayoutParams);

        cancelButton.setBackgroundResource(R.drawable.buttons);
        okButton.setBackgroundResource(R.drawable.buttons);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isFinishing()) {
            Glide.with(getApplicationContext())
                    .pauseRequests();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        loadPreferences();
        loadRecentVod(false);

        // The tablet layout uses menuXxxButton. The phone layout hides or shows the nav_private
        // drawer item instead, because navView is set only in the phone branch of onCreate.
        if (screenType.equals("tablet")) {
            if(!privateEnabled) {
                menuXxxButton.setVisibility(View.GONE);
                if(Boolean.valueOf(pendingRefresh) == true) {
                    pendingRefresh = false;
                    MainMenuController menu = new MainMenuController(this);
                    menu.bindMenu();
                }
            } else {
                menuXxxButton.setVisibility(View.VISIBLE);
            }
        }else {
            Menu menu = navView.getMenu();
            if (!privateEnabled) {
                menu.findItem(R.id.nav_private).setVisible(false);
                if(Boolean.valueOf(pendingRefresh) == true) {
                    pendingRefresh = false;
                    updateNavHeader();
                }


            } else {
                menu.findItem(R.id.nav_private).setVisible(true);
            }
        }

        // Opens ErrorActivity with a new-task flag when the token is too short, but the rest of
        // onResume still runs.
        if(sessionToken.length() < 3) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (Boolean.valueOf(autoRefresh) == true) {
            if (Boolean.valueOf(refreshPending) == true) {

            }
        }
        // Cancelling first keeps repeated resumes from stacking another 60-second check each time.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Starts at once (delay 0) and then repeats every 60000 ms on the timer's own thread. Each
        // run starts a fresh SessionCheckTask on the thread pool; the one-element array serves as
        // its result holder.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                String[] sessionResult = new String[1];
                SessionCheckTask sessionCheckTask = new SessionCheckTask(HomeActivity.this, sessionResult);
                sessionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HomeActivity.this);

            }
        }, 0, 60000);

        refreshPending = true;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // applyOverrideConfiguration has to be called before the activity first uses its
        // resources, which is why it is called here and not in onCreate.
        super.attachBaseContext(newBase);
        updateBaseContextLocale(newBase);

    }

    /**
     * Copies the base configuration and overrides the locale, density and width from preferences.
     * The defaults are "th", DENSITY_HIGH (240 dpi) and 1280 dp. The base context is attached by
     * the time this runs, so getSharedPreferences works. The returned context is the argument
     * unchanged, and the caller ignores it.
     */
    private Context updateBaseContextLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        SharedPreferences userPrefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale locale = new Locale(userPrefs.getString("languagesaved", "th"));
        configuration.densityDpi = userPrefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        configuration.screenWidthDp = userPrefs.getInt("screen_width", 1280);
        configuration.locale = locale;
        applyOverrideConfiguration(configuration);
        return context;
    }


    /**
     * The key has the form key + "_last_cache_" + id, for example "vod_last_cache_new". The
     * default of 0 makes the first check for any id count as expired, because now minus 0 exceeds
     * every window.
     */
    public static int getLastCacheTime(HomeActivity activity, String key, String id) {
        return activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt(key + "_last_cache_" + id, 0);
    }

    public static void saveCacheTime(HomeActivity activity, String key, String id) {
        // Seconds since the epoch, narrowed to int so it matches the int stored by putInt.
        int currentTimestamp = (int) (System.currentTimeMillis() / 1000L);
        SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
        editor.putInt(key + "_last_cache_" + id, currentTimestamp);
        // commit writes synchronously. In this class it is called only from doInBackground, off
        // the UI thread.
        editor.commit();
    }

    // Keeps the session token out of logged request URLs
    private static String redactSession(String url) {
        // Masks the token in URLs before they are logged. For example,
        // "...&user_loggedsession=abc" with token "abc" becomes "...&user_loggedsession=***".
        return url.replace("user_loggedsession=" + sessionToken, "user_loggedsession=***");
    }

    /**
     * Assigned only in the phone branch of onCreate and stays null with the tablet layout. For
     * that reason updateNavHeader and the drawer menu code run only on the phone path.
     */
    public NavigationView navView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences userPrefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        // The "NOPE" default is passed to Locale unchanged when no language has been saved.
        String language = userPrefs.getString("languagesaved", "NOPE");
        sessionToken = userPrefs.getString("Session", "");
        Locale locale = new Locale(language);

        // Actual language change code
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);


        loadPreferences();

        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Resets the saved category position, category id and scroll position of the four sections
        // every time the home screen is created.
        editor.putInt("movie_last_cat_pos", 0);
        editor.putInt("series_last_cat_pos", 0);
        editor.putInt("reruns_last_cat_pos", 0);
        editor.putInt("xxx_last_cat_pos", 0);

        editor.putString("movie_last_cat", "xxxxx");
        editor.putString("series_last_cat", "xxxxx");
        editor.putString("reruns_last_cat", "xxxxx");
        editor.putString("xxx_last_cat", "xxxxx");

        editor.putInt("movie_scroll_pos", 0);
        editor.putInt("series_scroll_pos", 0);
        editor.putInt("reruns_scroll_pos", 0);
        editor.putInt("xxx_scroll_pos", 0);

        editor.commit();

        // Sets a 5-pixel end margin once on the shared params that onBackPressed gives to its
        // dialog buttons.
        buttonLayoutParams.setMarginEnd(5);

        super.onCreate(savedInstanceState);
        Log.e("screensize: ", screenType);

        if (screenType.equals("tablet")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_home);

            // Tablets lock to landscape, following the sensor, and hide the action bar. Phones
            // lock to portrait and use a custom action bar view.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getSupportActionBar().hide();

            MainMenuController controller = new MainMenuController(this);
            controller.bindMenu();


        } else {

            setContentView(R.layout.activity_drawer_home);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.abs_layout);


            navView = (NavigationView) findViewById(R.id.nav_view);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle is built without a toolbar, so onOptionsItemSelected has to forward the
            // home item to it. syncState aligns the indicator with the drawer's current state.
            drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,
                    R.string.drawer_open,
                    R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);


            // Sync the toggle indicator with the current state of the start drawer
            drawerToggle.syncState();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            // Needs navView, which is assigned just above.
            updateNavHeader();


        }

        // Cancels any timer left by an earlier instance. onResume, which follows onCreate, creates
        // the next one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        String image_url = getResources().getString(R.string.image_url);

        accountIcon = (ImageView) findViewById(R.id.accountIcon);

        LinearLayout linearLayoutSetting = (LinearLayout) findViewById(R.id.linearLayout_setting);
        listCatR = (HListView) findViewById(R.id.ListCatR);
        textCatR = (TextView) findViewById(R.id.textCatR);
        listCatPopV = (HListView) findViewById(R.id.ListCatPopV);
        textCatPopV = (TextView) findViewById(R.id.textCatPopV);
        listCatUpd = (HListView) findViewById(R.id.ListCatUpd);
        textCatUpd = (TextView) findViewById(R.id.textCatUpd);
        listCatPopS = (HListView) findViewById(R.id.ListCatPopS);
        textCatPopS = (TextView) findViewById(R.id.textCatPopS);
        listCatNs = (HListView) findViewById(R.id.ListCatNS);
        textCatNs = (TextView) findViewById(R.id.textCatNS);
        listCatSr = (HListView) findViewById(R.id.ListCatSR);
        textCatSr = (TextView) findViewById(R.id.textCatSR);
        listCatTgs = (HListView) findViewById(R.id.ListCatTGS);
        textCatTgs = (TextView) findViewById(R.id.textCatTGS);
        listCatOgs = (HListView) findViewById(R.id.ListCatOGS);
        textCatOgs = (TextView) findViewById(R.id.textCatOGS);
        textCatTv = (TextView) findViewById(R.id.textCatTV);
        Tv = (HListView) findViewById(R.id.ListCatTv);
        TvR = (HListView) findViewById(R.id.ListCatTvR);

        textItems = (TextView) findViewById(R.id.textItems);
        gridItems = (HListView) findViewById(R.id.gridItems);
        layoutNoContents = (LinearLayout) findViewById(R.id.layoutNoContents);
        pageBackground = findViewById(R.id.page_background);
        pageBackground2 = findViewById(R.id.page_background2);
        final ImageView page_background_dark = findViewById(R.id.page_background_dark);
        catScroll = (NestedScrollView) findViewById(R.id.cat_scroll);
        menuXxxButton = (Button) findViewById(R.id.btnMenuXxx);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.loader);
        Button btnNiche = (Button) findViewById(R.id.button7);
        catContainer = (LinearLayout) findViewById(R.id.catContainer);

        heroBox = findViewById(R.id.heroBox);
        heroPlay = findViewById(R.id.heroPlay);
        heroFav = findViewById(R.id.heroFav);
        heroTrailer = findViewById(R.id.heroTrailer);
        heroTitle = findViewById(R.id.heroTitle);
        heroDescription = findViewById(R.id.heroDescription);
        switcher = findViewById(R.id.switcher);
        switcher2 = findViewById(R.id.switcher2);
        posterImage = findViewById(R.id.poster);
        posterImage2 = findViewById(R.id.poster2);

        LinearLayout luGen = (LinearLayout) findViewById(R.id.luGen);
        TextView txtFileSize = (TextView) findViewById(R.id.txtFileSize);
        TextView txtFileDate = (TextView) findViewById(R.id.txtFileDate);
        TextView txtFileDuration = (TextView) findViewById(R.id.txtFileDuration);
        Chronometer chronometer = (Chronometer) findViewById(R.id.chronometer);

        // Read while the layout is still unmeasured; see catScrollTop.
        catScrollTop = catContainer.getTop() - 100;

        // Each row gets one of three focus listener classes. The integer argument tells apart the
        // rows that share a class.
        gridItems.setOnFocusChangeListener(new HomeScrollFocusListener(this, 0));
        Tv.setOnFocusChangeListener(new HomeScrollFocusListener(this, 1));
        TvR.setOnFocusChangeListener(new HomeScrollFocusListener2(this, 1));
        listCatR.setOnFocusChangeListener(new HomeFocusListener3(this, 0));
        listCatNs.setOnFocusChangeListener(new HomeScrollFocusListener(this, 2));
        listCatOgs.setOnFocusChangeListener(new HomeScrollFocusListener2(this, 2));
        listCatPopS.setOnFocusChangeListener(new HomeFocusListener3(this, 1));
        listCatPopV.setOnFocusChangeListener(new HomeScrollFocusListener(this, 3));
        listCatSr.setOnFocusChangeListener(new HomeScrollFocusListener2(this, 3));
        listCatTgs.setOnFocusChangeListener(new HomeFocusListener3(this, 2));
        listCatUpd.setOnFocusChangeListener(new HomeScrollFocusListener2(this, 0));

        // The empty-state layout starts hidden and the grid starts visible. Each loader hides the
        // empty-state layout again when it starts.
        layoutNoContents.setVisibility(View.GONE);
        gridItems.setVisibility(View.VISIBLE);

        // execute() uses the same serial executor as the row loaders. While KeyLoadTask waits for
        // its thread, the loadRecentVod task queued by onResume does not start.
        KeyLoadTask keyTask = new KeyLoadTask();
        keyTask.execute();



        accountIcon.setOnClickListener(new HomeClickListener(this, 0));

        TextView userInfoText = (TextView) findViewById(R.id.textView2);
        TextView ExtraInfo = (TextView) findViewById(R.id.textView3);

        // Only the tablet layout shows the user and IP here. The phone shows them in the drawer
        // header through updateNavHeader.
        if(screenType.equals("tablet")){
            userInfoText.setText("User: " + userName + " IP: " + userIp);
        }
        String[] resultPackageName = {""};
        ArrayList<HashMap<String, String>> packageNames = new ArrayList<>();
        // Loads account details into ExtraInfo on the thread pool. resultPackageName is a
        // one-element result holder.
        NavigationAccountTask navAccountTask = new NavigationAccountTask(this, resultPackageName, ExtraInfo);
        navAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);


        loadPreferences();
        // Exposes this instance statically. openSettings uses it when a session failure has to
        // restart at the login screen.
        currentActivity = this;

    }


    /**
     * Registers this activity as the drawer's item listener and writes the user and IP into the
     * first header view. It only works after the phone branch of onCreate has assigned navView.
     */
    public final void updateNavHeader(){
        navView.setNavigationItemSelectedListener(this);
        View headerView = navView.getHeaderView(0);
        TextView accountText = headerView.findViewById(R.id.accountText_phone);
        accountText.setText("User: " + userName + " IP: " + userIp);
    }

    public ActionBarDrawerToggle drawerToggle;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            this.drawerToggle.onOptionsItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With id "tv", the built-in player activity opens with the last channel, or ChannelUrlTask
     * runs when the external player preference is on. With id "account", the account screen opens.
     * Any other id does nothing. "tv" is the switch's only case, so leaving out a break has no
     * effect.
     */
    public void openSection(String id) {

        switch (id) {
            case "tv":
                if(externalPlayer == false) {
                    Intent tvGridIntent = new Intent(this, TvExoPlayerActivityNative.class);
                    tvGridIntent.putExtra("LASTCHANNEL", lastChannel);
                    tvGridIntent.putExtra("LASTCHANNELICON", lastChannelIcon);
                    tvGridIntent.putExtra("LASTCHANNELNAME", lastChannelName);
                    tvGridIntent.putExtra("CATPOSITION", 0);
                    // subCategoryPosition is never assigned in this class, so it is sent as 0
                    // unless something else sets it.
                    tvGridIntent.putExtra("SUBCATPOSITION", subCategoryPosition);
                    startActivity(tvGridIntent);
                }else{
                    // The three one-element arrays carry the task's results. catUrl starts at "0".
                    String[] resultUrl = {""};
                    String[] result = {""};
                    String[] catUrl = {"0"};
                    ChannelUrlTask channelUrlTask = new ChannelUrlTask(this, lastChannel, resultUrl, catUrl, result,lastChannelName);
                    channelUrlTask.execute();
                }
        }

        if (id.equals("account")) {
            Intent accountIntent = new Intent(getApplicationContext(), AccountActivity.class);
            startActivity(accountIntent);
        }


    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     * The flag value 1 asks for activity info, which the result never reads.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Prefers the "pro" package and falls back to the "ad" package. When neither is installed, it
     * shows a toast, opens the store page for the "ad" package and returns without playing.
     */
    public void playInMxPlayer(String videoUrl, String title, int startFrom) {
        boolean pro = isPackageInstalled("com.mxtech.videoplayer.pro", this.getPackageManager());
        if (!pro) {
            boolean ad = isPackageInstalled("com.mxtech.videoplayer.ad", this.getPackageManager());
            if (!ad) {
                Toast.makeText(this.getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
                return;
            }
        }
        Intent vPlayer = new Intent(Intent.ACTION_VIEW);
        vPlayer.setDataAndType(Uri.parse(videoUrl), "*/mkv");
        boolean proPlayer = isPackageInstalled("com.mxtech.videoplayer.pro", this.getPackageManager());
        if (!proPlayer) {
            vPlayer.setPackage("com.mxtech.videoplayer.ad");
            vPlayer.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        } else {
            vPlayer.setPackage("com.mxtech.videoplayer.pro");
            // The two packages use different activity class paths. The pro one has no ".ad"
            // segment.
            vPlayer.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
        }
        vPlayer.putExtra("secure_uri", true);
        vPlayer.putExtra("decode_mode", 2);
        vPlayer.putExtra("title", title);
        // startFrom is passed as the start position. return_result asks the player to send a
        // result back, which arrives in onActivityResult with request code 0.
        vPlayer.putExtra("position", startFrom);
        vPlayer.putExtra("return_result", true);
        startActivityForResult(vPlayer, 0);
    }

    // Use only if mxPlayer enabled
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned position is read from the "position" extra and is 0 when the player sends
        // no data.
        int last = data == null ? 0 : data.getIntExtra("position", 0);
    }

    /**
     * Sends a logout request on the thread pool and ignores the response. The local sessionToken
     * and preferences are left unchanged.
     */
    public final void logout() {
        AsyncTask<Object, Object, Object> logoutTask = new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... params) {
                new ApiClient().fetch(getResources().getString(R.string.api_url) + "user/logout/?user_loggedsession=" + sessionToken);
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        };
        logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Checks the session through the summary endpoint before opening settings. A first status of
     * "nosession" logs out and returns to MainActivity. Any other status opens the tablet or phone
     * settings screen. If no session element can be parsed, nothing opens.
     */
    public final void openSettings() {
        // Filled on the background thread and read in onPostExecute. AsyncTask makes the writes
        // done in doInBackground visible to onPostExecute.
        final ArrayList<HashMap<String, String>> statusList = new ArrayList<HashMap<String, String>>();

        AsyncTask<Object, Object, Object> summaryTask = new AsyncTask<Object, Object, Object>() {
            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // nothing to open when the summary could not be loaded
                if (statusList.isEmpty()) {
                    return;
                }
                String status = statusList.get(0).get("status");
                Intent intent;
                Activity activity;
                if (status.equals("nosession")) {
                    // Uses currentActivity instead of HomeActivity.this for the toast, the intent
                    // and the start call in this branch.
                    Toast.makeText(currentActivity, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                    logout();
                    intent = new Intent(currentActivity, MainActivity.class);
                    activity = currentActivity;
                } else {
                    intent = screenType.equals("tablet")
                            ? new Intent(getApplicationContext(), OtherSetting.class)
                            : new Intent(HomeActivity.this, OtherSetting_Phone.class);
                    activity = HomeActivity.this;
                }
                activity.startActivity(intent);
            }

            @Override
            public Object doInBackground(Object... params) {
                ApiClient newClient = new ApiClient();
                String result = newClient.fetch(getResources().getString(R.string.api_url) + "user/summary/?user_loggedsession=" + sessionToken);
                Document doc = null;
                try {
                    doc = newClient.parseXml(result);
                } catch (DOMException e) {
                    // an unparsable response leaves the status list empty
                }
                if (doc != null) {
                    // Each <session> element adds one map with its status text. Only the first map
                    // is read.
                    NodeList sessionList = doc.getElementsByTagName("session");
                    for (int i = 0; i < sessionList.getLength(); i++) {
                        Element element = (Element) sessionList.item(i);
                        HashMap<String, String> statusHash = new HashMap<>();
                        statusHash.put("status", (String) newClient.getElementText(element, "status"));
                        statusList.add(statusHash);
                    }
                }
                return null;
            }
        };
        summaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Each call makes a fresh result list and queues LoadMoviesTask on the serial executor. Movie,
     * series and recent loads therefore run one after another in the order they were called.
     */
    public final void loadMovieCategory(String category) {
        layoutNoContents.setVisibility(View.GONE);

        final ArrayList<HashMap<String, String>> collection = new ArrayList<HashMap<String, String>>();

        AsyncTask<Object, Object, Object> movie = new LoadMoviesTask(category, collection);
        movie.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,this);
    }

    // loadMovieCategory's task, named because the row listeners cast to it
    public class LoadMoviesTask extends AsyncTask<Object, Object, Object> {
        public final HomeActivity activity = HomeActivity.this;
        final String category;
        final ArrayList<HashMap<String, String>> collection;

        LoadMoviesTask(String category, ArrayList<HashMap<String, String>> collection) {
            this.category = category;
            this.collection = collection;
        }

            @Override
            public Object doInBackground(Object... urls) {
                // The cache window is minCheck minutes: 15 or 30, depending on the category test
                // on the next lines. With a 30-minute window, a cache saved at 10000 s is reused
                // at 11800 s (difference 1800, not greater than 1800) and refetched at 11801 s.
                String result = "";
                Boolean cacheExpired = true;

                    //refresh the cache after 15 minutes for "new", 30 minutes otherwise
                    int cacheTime = getLastCacheTime(HomeActivity.this, "vod", category);
                    int currentTimestamp = (int) (System.currentTimeMillis() / 1000);
                    int minCheck = category == "new" ? 15 : 30;
                    cacheExpired = currentTimestamp - cacheTime > minCheck * 60;

                ApiClient newClient = new ApiClient();
                String apiUrl = getResources().getString(R.string.api_url) + "vod/get/cat/?lang=" + language + "&catid=" + category + "&user_loggedsession=" + sessionToken;
                String fileName = "vodcache_" + category;

                // A fresh cache is read from the file, joined line by line without line breaks. A
                // missing file falls back to a network fetch. Any other IOException leaves result
                // as "", which parses to no items.
                if (!cacheExpired) {
                    try {
                        StringBuffer sb = new StringBuffer("");
                        FileInputStream fis = openFileInput(fileName);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        String inputLine = "";
                        while ((inputLine = bufferedReader.readLine()) != null) {
                            sb.append(inputLine);
                        }
                        isr.close();
                        result = sb.toString();
                        Log.d("XMLCache (VOD " + category + ")", result);
                    } catch (FileNotFoundException ignore) {
                        result = newClient.fetch(apiUrl);
                        Log.d("XMLURL (VOD " + category + ")", redactSession(apiUrl));
                        // A response containing "nosession" is neither written nor timestamped, so
                        // a session failure is not served from the cache for the whole window.
                        if (!result.contains("nosession")) {
                            try {
                                FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                                outputStream.write(result.getBytes());
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The timestamp is saved even if the write above threw. A later read
                            // inside the window then finds no file and takes the fetch path again.
                            saveCacheTime(HomeActivity.this, "vod", category);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // An expired cache always refetches. Here the file write and the timestamp sit
                    // in the same try, so a failed write leaves the old timestamp in place.
                    result = newClient.fetch(apiUrl);
                    Log.d("XMLURL (VOD " + category + ")", redactSession(apiUrl));
                    try {
                        if (!result.contains("nosession")) {
                            FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                            outputStream.write(result.getBytes());
                            outputStream.close();
                            saveCacheTime(HomeActivity.this, "vod", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                    // A DOMException from parsing leaves doc null, and the collection stays empty.
                    Document doc = null;
                    try {
                        doc = newClient.parseXml(result);
                    } catch (DOMException e) {
                        // an unparsable response leaves the list empty
                    }
                    if (doc != null) {
                        // Each <movie> becomes a map with the same content_* keys that the series
                        // and recent loaders use. content_type is fixed to "movie" and
                        // content_lastpos to "NA". content_sub_title comes from an element named
                        // "NA".
                        NodeList catList = doc.getElementsByTagName("movie");
                        for (int i = 0; i < catList.getLength(); i++) {
                            HashMap<String, String> catHash = new HashMap<>();
                            Element element = (Element) catList.item(i);
                            catHash.put("content_type", "movie");
                            catHash.put("content_code", (String) newClient.getElementText(element, "movie_code"));
                            catHash.put("content_name_en", (String) newClient.getElementText(element, "movie_name_en"));
                            catHash.put("content_sub_title", (String) newClient.getElementText(element, "NA"));
                            catHash.put("content_youtubeid", (String) newClient.getElementText(element, "movie_youtubeid"));
                            catHash.put("content_director", (String) newClient.getElementText(element, "movie_director"));
                            catHash.put("content_actors", (String) newClient.getElementText(element, "movie_actors"));
                            catHash.put("content_year", (String) newClient.getElementText(element, "movie_year"));
                            catHash.put("content_poster", (String) newClient.getElementText(element, "movie_poster"));
                            catHash.put("content_background", (String) newClient.getElementText(element, "movie_background"));
                            catHash.put("content_studio", (String) newClient.getElementText(element, "movie_studio"));
                            catHash.put("content_country", (String) newClient.getElementText(element, "movie_country"));
                            catHash.put("content_runtime", (String) newClient.getElementText(element, "movie_runtime"));
                            catHash.put("content_rating", (String) newClient.getElementText(element, "movie_rating"));
                            catHash.put("content_imdbrating", (String) newClient.getElementText(element, "movie_imdbrating"));
                            catHash.put("available_res", (String) newClient.getElementText(element, "available_res"));
                            catHash.put("content_description", (String) newClient.getElementText(element, "movie_description"));
                            catHash.put("content_audio", (String) newClient.getElementText(element, "movie_audio"));
                            catHash.put("content_audio_id", (String) newClient.getElementText(element, "movie_audio_id"));
                            catHash.put("content_subtitles", (String) newClient.getElementText(element, "movie_subtitles"));
                            catHash.put("content_lastpos", "NA");
                            catHash.put("has_mkv", (String) newClient.getElementText(element, "has_mkv"));
                            catHash.put("tag1", (String) newClient.getElementText(element, "tag1"));
                            collection.add(catHash);
                        }
                    }
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);



                // Both adapters are built, but each branch attaches only one. The trailing int
                // selects the adapter's mode.
                MixedListAdapter mixedCatAdapter = new MixedListAdapter(HomeActivity.this, collection, 2);
                ContentListAdapter2 gridAdapter = new ContentListAdapter2(HomeActivity.this, collection, 1);

                    if (category.equals("new")) {
                        // nothing to show when the list could not be loaded
                        if (collection.isEmpty()) {
                            return;
                        }
                        showHero(collection.get(0).get("content_code"), collection.get(0).get("content_name_en"), collection.get(0).get("content_youtubeid"), collection.get(0).get("content_background"), collection.get(0).get("content_poster"), collection.get(0).get("content_description"));
                        lastContentCode = (String) collection.get(0).get("content_code");
                        loadFavoriteStatus(HomeActivity.this);

                        textItems.setVisibility(View.VISIBLE);
                        gridItems.setVisibility(View.VISIBLE);
                        gridItems.setAdapter(gridAdapter);
                        // The listeners receive the task, not the activity, which is why this
                        // class is named and exposes activity.
                        gridItems.setOnItemClickListener(new ContentClickListener4(this, collection, 1));
                        heroBox.setVisibility(View.VISIBLE);

                        return;
                    }

                    if(category.equals("pop")) {
                        textCatPopV.setVisibility(View.VISIBLE);
                        listCatPopV.setVisibility(View.VISIBLE);
                        listCatPopV.setAdapter(mixedCatAdapter);
                        listCatPopV.setOnItemClickListener(new ContentItemClickListener(this, collection, 1));
                    } else {
                        textCatUpd.setVisibility(View.VISIBLE);
                        listCatUpd.setVisibility(View.VISIBLE);
                        listCatUpd.setAdapter(mixedCatAdapter);
                        listCatUpd.setOnItemClickListener(new ContentClickListener2(this, collection, 0));
                    }
            }
    }

    /**
     * forceRefresh true skips the 60-second recent cache and always fetches. onResume passes
     * false.
     */
    public final void loadRecentVod(Boolean forceRefresh) {
        layoutNoContents.setVisibility(View.GONE);

        final ArrayList<HashMap<String, String>> collection = new ArrayList<HashMap<String, String>>();

        // Queued on the same serial executor as the category loaders, so it waits for any load
        // already running.
        AsyncTask<Object, Object, Object> vodrecent = new LoadMixedContentTask(forceRefresh, collection);
        vodrecent.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,this);
    }

    // loadRecentVod's task, named because the row listeners cast to it
    public class LoadMixedContentTask extends AsyncTask<Object, Object, Object> {
        public final HomeActivity activity = HomeActivity.this;
        final Boolean forceRefresh;
        final ArrayList<HashMap<String, String>> collection;

        LoadMixedContentTask(Boolean forceRefresh, ArrayList<HashMap<String, String>> collection) {
            this.forceRefresh = forceRefresh;
            this.collection = collection;
        }


            @Override
            public Object doInBackground(Object... urls) {
                String result = "";

                Boolean cacheExpired = false;
                int currentTimestamp = (int) (System.currentTimeMillis() / 1000);
                // The window is 60 seconds. A cache saved at 5000 s is reused at 5060 s
                // (difference 60) and refetched at 5061 s. A cache time of 0 from a first run is
                // always expired.
                cacheExpired = forceRefresh || currentTimestamp - getLastCacheTime(HomeActivity.this, "vod", "recent") > 60;

                ApiClient newClient = new ApiClient();
                String apiUrl = getResources().getString(R.string.api_url) + "user/latest/?lang=" + language + "&user_loggedsession=" + sessionToken;
                String fileName = "recentcache";

                if (!cacheExpired) {
                    try {
                        StringBuilder sb = new StringBuilder("");
                        FileInputStream fis = openFileInput(fileName);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        String inputLine = "";
                        while ((inputLine = bufferedReader.readLine()) != null) {
                            sb.append(inputLine);
                        }
                        isr.close();
                        result = sb.toString();
                        Log.d("XMLCache (recent)", result);
                    } catch (FileNotFoundException ignore) {
                        result = newClient.fetch(apiUrl);
                        Log.d("XMLURL (recent)", redactSession(apiUrl));
                        if (!result.contains("nosession")) {
                            try {
                                FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                                outputStream.write(result.getBytes());
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            saveCacheTime(HomeActivity.this, "vod", "recent");
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    result = newClient.fetch(apiUrl);
                    Log.d("XMLURL (recent)", redactSession(apiUrl));
                    try {
                        if (!result.contains("nosession")) {
                            FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                            outputStream.write(result.getBytes());
                            outputStream.close();
                            saveCacheTime(HomeActivity.this, "vod", "recent");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Document doc = null;
                try {
                    doc = newClient.parseXml(result);
                } catch (DOMException e) {
                    // an unparsable response leaves the list empty
                }
                if (doc != null) {
                    // Each <scontent> is mapped with its own content_type. Items whose type is
                    // "tv" are left out of the list.
                    NodeList catList = doc.getElementsByTagName("scontent");
                    for (int i = 0; i < catList.getLength(); i++) {
                        HashMap<String, String> catHash = new HashMap<>();
                        Element element = (Element) catList.item(i);

                        catHash.put("content_type", (String) newClient.getElementText(element, "content_type"));
                        catHash.put("content_code", (String) newClient.getElementText(element, "content_code"));
                        catHash.put("content_poster", (String) newClient.getElementText(element, "content_poster"));
                        catHash.put("content_background", (String) newClient.getElementText(element, "content_background"));
                        catHash.put("content_name_en", (String) newClient.getElementText(element, "content_name_en"));
                        catHash.put("content_sub_title", (String) newClient.getElementText(element, "content_sub_title"));
                        catHash.put("content_youtubeid", (String) newClient.getElementText(element, "content_youtubeid"));
                        catHash.put("content_director", (String) newClient.getElementText(element, "content_director"));
                        catHash.put("content_actors", (String) newClient.getElementText(element, "content_actors"));
                        catHash.put("content_year", (String) newClient.getElementText(element, "content_year"));
                        catHash.put("content_studio", (String) newClient.getElementText(element, "content_studio"));
                        catHash.put("content_runtime", (String) newClient.getElementText(element, "content_runtime"));
                        catHash.put("content_rating", (String) newClient.getElementText(element, "content_rating"));
                        catHash.put("content_imdbrating", (String) newClient.getElementText(element, "content_imdbrating"));
                        catHash.put("content_country", (String) newClient.getElementText(element, "content_country"));
                        catHash.put("content_audio", (String) newClient.getElementText(element, "content_audio"));
                        catHash.put("content_subtitles", (String) newClient.getElementText(element, "content_subtitles"));
                        catHash.put("content_description", (String) newClient.getElementText(element, "content_description"));
                        catHash.put("content_available_res", (String) newClient.getElementText(element, "content_available_res"));
                        catHash.put("content_tags", (String) newClient.getElementText(element, "content_tags"));
                        catHash.put("content_lastpos", (String) newClient.getElementText(element, "content_lastpos"));
                        catHash.put("content_lastpos_perc", (String) newClient.getElementText(element, "content_lastpos_perc"));
                        catHash.put("have_package", (String) newClient.getElementText(element, "have_package"));
                        catHash.put("content_seasons", (String) newClient.getElementText(element, "content_seasons"));
                        catHash.put("has_mkv", (String) newClient.getElementText(element, "has_mkv"));
                        catHash.put("tag1", (String) newClient.getElementText(element, "tag1"));

                        if (!((String) newClient.getElementText(element, "content_type")).equals("tv")) {
                            collection.add(catHash);
                        }

                    }
                }
                return null;
            }

            /**
             * Unlike the movie loader, this always makes the recent row visible and attaches the
             * adapter, even when the list is empty.
             */
            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                    listCatR.setVisibility(View.VISIBLE);
                    textCatR.setVisibility(View.VISIBLE);
                    ContentListAdapter2 gridAdapter = new ContentListAdapter2(HomeActivity.this, collection, 1);
                    listCatR.setAdapter(gridAdapter);
                    // A plain click goes to ContentClickListener2 in mode 2. A long click goes to
                    // ContentClickListener4 in mode 2. Both get the task and the same list.
                    listCatR.setOnItemClickListener(new ContentClickListener2(this, collection, 2));

                    listCatR.setOnItemLongClickListener(new ContentClickListener4(this, collection, 2));


            }
    }

    /**
     * Same pattern as loadMovieCategory: a fresh list and a LoadSeriesTask on the serial executor.
     */
    public final void loadSeriesCategory(String category) {
        layoutNoContents.setVisibility(View.GONE);

        final ArrayList<HashMap<String, String>> collection = new ArrayList<HashMap<String, String>>();

        AsyncTask<Object, Object, Object> series = new LoadSeriesTask(category, collection);
        series.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,this);
    }

    // loadSeriesCategory's task, named because the row listeners cast to it
    public class LoadSeriesTask extends AsyncTask<Object, Object, Object> {
        public final HomeActivity activity = HomeActivity.this;
        final String category;
        final ArrayList<HashMap<String, String>> collection;

        LoadSeriesTask(String category, ArrayList<HashMap<String, String>> collection) {
            this.category = category;
            this.collection = collection;
        }

            @Override
            public Object doInBackground(Object... urls) {
                String result = "";
                Boolean cacheExpired = true;
                // The window is 15 minutes for "new" and 30 minutes otherwise. A "new" cache saved
                // at 2000 s is reused at 2900 s and refetched at 2901 s.
                int cacheTime = getLastCacheTime(HomeActivity.this, "series", category);
                int currentTimestamp = (int) (System.currentTimeMillis() / 1000);

                int minCheck = 30;
                if(Objects.equals(category, "new")){

                    minCheck = 15;
                }


                if(currentTimestamp - cacheTime > minCheck * 60){
                    cacheExpired = true;
                }else{
                    cacheExpired = false;
                }


                ApiClient newClient = new ApiClient();
                String apiUrl = getResources().getString(R.string.api_url) + "series/get/cat/?lang=" + language + "&catid=" + category + "&user_loggedsession=" + sessionToken;

                // "latest_eps" uses a different endpoint with no lang or catid parameters. It is
                // still cached as "seriescache_latest_eps" under the same series key.
                if(category.equals("latest_eps") ) {
                    apiUrl = getResources().getString(R.string.api_url) + "series/get/episodes/latest/?user_loggedsession=" + sessionToken;
                }

                String fileName = "seriescache_" + category;
                if (!cacheExpired) {
                    try {
                        StringBuffer sb = new StringBuffer("");
                        FileInputStream fis = openFileInput(fileName);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        String inputLine = "";
                        while ((inputLine = bufferedReader.readLine()) != null) {
                            sb.append(inputLine);
                        }
                        isr.close();
                        result = sb.toString();
                        Log.d("XMLCache (Series " + category + ")", result);
                    } catch (FileNotFoundException ignore) {
                        result = newClient.fetch(apiUrl);
                        Log.d("XMLURL (Series " + category + ")", redactSession(apiUrl));
                        if (!result.contains("nosession")) {
                            try {
                                FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                                outputStream.write(result.getBytes());
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            saveCacheTime(HomeActivity.this, "series", category);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    result = newClient.fetch(apiUrl);
                    Log.d("XMLURL (Series " + category + ")", redactSession(apiUrl));
                    try {
                        if (!result.contains("nosession")) {
                            FileOutputStream outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                            outputStream.write(result.getBytes());
                            outputStream.close();
                            saveCacheTime(HomeActivity.this, "series", category);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                    Document doc = null;
                    try {
                        doc = newClient.parseXml(result);
                    } catch (DOMException e) {
                        // an unparsable response leaves the list empty
                    }
                    if (doc != null) {
                        // Accepts <serie> elements and falls back to <series> when there are none.
                        NodeList catList = doc.getElementsByTagName("serie");
                        if (catList.getLength() == 0) {
                            catList = doc.getElementsByTagName("series");
                        }
                        for (int i = 0; i < catList.getLength(); i++) {
                            HashMap<String, String> catHash = new HashMap<>();
                            Element element = (Element) catList.item(i);
                            catHash.put("content_type", "serie");
                            catHash.put("content_code", (String) newClient.getElementText(element, "serie_code"));
                            catHash.put("content_name_en", (String) newClient.getElementText(element, "serie_name"));
                            catHash.put("content_sub_title", (String) newClient.getElementText(element, "serie_lastep_title"));
                            catHash.put("content_lastep", (String) newClient.getElementText(element, "serie_lastep"));
                            catHash.put("content_youtubeid", (String) newClient.getElementText(element, "serie_youtubeid"));
                            catHash.put("content_director", (String) newClient.getElementText(element, "serie_director"));
                            catHash.put("content_actors", (String) newClient.getElementText(element, "serie_actors"));
                            catHash.put("content_year", (String) newClient.getElementText(element, "serie_year"));
                            catHash.put("content_studio", (String) newClient.getElementText(element, "serie_studio"));
                            catHash.put("content_rating", (String) newClient.getElementText(element, "serie_rating"));
                            catHash.put("content_poster", (String) newClient.getElementText(element, "serie_poster"));
                            catHash.put("content_background", (String) newClient.getElementText(element, "serie_background"));
                            catHash.put("content_imdbrating", (String) newClient.getElementText(element, "serie_imdbrating"));
                            catHash.put("content_country", (String) newClient.getElementText(element, "serie_country"));
                            catHash.put("content_audio", (String) newClient.getElementText(element, "serie_audio"));
                            catHash.put("content_subtitles", (String) newClient.getElementText(element, "serie_subtitles"));
                            catHash.put("content_description", (String) newClient.getElementText(element, "serie_description"));
                            catHash.put("available_res", (String) newClient.getElementText(element, "available_res"));
                            catHash.put("content_seasons", (String) newClient.getElementText(element, "serie_seasons"));
                            catHash.put("content_tags", (String) newClient.getElementText(element, "serie_tags"));
                            catHash.put("ep_number", (String) newClient.getElementText(element, "ep_number"));
                            catHash.put("has_mkv", (String) newClient.getElementText(element, "has_mkv"));
                            catHash.put("content_lastpos", "NA");
                            // Each <season> becomes "number;title;poster". The entries are joined
                            // with "@", and substring(1) drops the leading "@". For example,
                            // seasons 1/A/a.jpg and 2/B/b.jpg become "1;A;a.jpg@2;B;b.jpg".
                            // Without season elements, content_seasons keeps the serie_seasons
                            // text.
                            NodeList seaList = element.getElementsByTagName("season");
                            if (seaList.getLength() > 0) {
                                // Clearing the shared buffers for each series keeps one series'
                                // seasons from carrying into the next.
                                seasonNames.clear();
                                seasonsBuilder.setLength(0);
                                for (int i2 = 0; i2 < seaList.getLength(); i2++) {
                                    Element element2 = (Element) seaList.item(i2);

                                    seasonNames.add((String) newClient.getElementText(element2, "number") + ";" + (String) newClient.getElementText(element2, "title") + ";" + (String) newClient.getElementText(element2, "poster"));
                                }
                                for (int j = 0; j < seasonNames.size(); j++) {
                                    seasonsBuilder.append("@").append(seasonNames.get(j));
                                }
                                try {
                                    catHash.put("content_seasons", seasonsBuilder.toString().substring(1));
                                } catch(Exception e) {
                                    Log.e("Error" , newClient.getElementText(element, "serie_name") + " " + seasonsBuilder);
                                }
                            }
                            collection.add(catHash);
                        }

                    }
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);

                MixedListAdapter mixedCatAdapter = new MixedListAdapter(HomeActivity.this, collection, 2);
                ContentListAdapter2 gridAdapter = new ContentListAdapter2(HomeActivity.this, collection, 1);

                // Maps the category to its row: "pop", "new", "cat_rerun1", "cat_rerun2" and
                // "cat_rerun3". Any other category, such as "latest_eps", is fetched and parsed
                // but attached to no row.
                if(category.equals("pop")) {
                    listCatPopS.setVisibility(View.VISIBLE);
                    textCatPopS.setVisibility(View.VISIBLE);
                    listCatPopS.setAdapter(mixedCatAdapter);
                    listCatPopS.setOnItemClickListener(new ContentClickListener3(this, collection, 0));
                } else if(category.equals("new")) {
                    listCatNs.setVisibility(View.VISIBLE);
                    textCatNs.setVisibility(View.VISIBLE);
                    listCatNs.setAdapter(gridAdapter);
                    listCatNs.setOnItemClickListener(new ContentItemClickListener2(this, collection, 0));
                } else if(category.equals("cat_rerun1")) {
                    listCatSr.setVisibility(View.VISIBLE);
                    textCatSr.setVisibility(View.VISIBLE);
                    listCatSr.setAdapter(gridAdapter);
                    listCatSr.setOnItemClickListener(new ContentClickListener2(this, collection, 1));
                } else if(category.equals("cat_rerun2")) {
                    listCatTgs.setVisibility(View.VISIBLE);
                    textCatTgs.setVisibility(View.VISIBLE);
                    listCatTgs.setAdapter(gridAdapter);
                    listCatTgs.setOnItemClickListener(new ContentClickListener3(this, collection, 1));
                } else if(category.equals("cat_rerun3")) {
                    listCatOgs.setVisibility(View.VISIBLE);
                    textCatOgs.setVisibility(View.VISIBLE);
                    listCatOgs.setAdapter(gridAdapter);
                    listCatOgs.setOnItemClickListener(new ContentItemClickListener2(this, collection, 1));
                }
            }
    }

    /**
     * Starts a favourite-status check for the item and sets the hero texts. It then loads the
     * fanart and the poster through Glide, binds the play, favourite and trailer buttons, and
     * hides the trailer button when the id is "NA". Any exception is printed, and the banner may
     * be left partly updated.
     */
    public void showHero(final String contentCode, final String contentTitle, final String contentYouTubeId, final String contentFanArt, String contentPoster, final String contentDescription) {
        try {
            String[] isFav = new String[1];
            FavoriteStatusTask favoriteStatusTask = new FavoriteStatusTask(this, contentCode, isFav);
            favoriteStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            heroTitle.setText(contentTitle);
            heroDescription.setText(contentDescription);


            // The displayed child of switcher decides the target: child 0 loads into
            // pageBackground2 with a cross-fade and ImageLoadListener; otherwise it loads into
            // pageBackground with ShowPreviousListener.
            if (switcher.getDisplayedChild() == 0) {

                RequestBuilder fanartRequest = Glide.with(getApplicationContext()).load(contentFanArt)
                        .placeholder(R.drawable.background)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                fanartRequest.transition(DrawableTransitionOptions.withCrossFade());
                ImageLoadListener imageLoaderFanart = new ImageLoadListener(this);
                // Replace any earlier listeners with this one
                fanartRequest.listener(imageLoaderFanart);
                fanartRequest.into(pageBackground2);
            } else {

                RequestBuilder fanartRequest = Glide.with(getApplicationContext()).load(contentFanArt)
                        .placeholder(R.drawable.background)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                ShowPreviousListener imageLoaderFanart = new ShowPreviousListener(this);
                fanartRequest.listener(imageLoaderFanart);
                fanartRequest.into(pageBackground);
            }


            // The poster follows the same rule with switcher2: child 0 loads into posterImage2
            // with ShowNextListener; otherwise it loads into posterImage with HomeImageListener.
            // No rounding is applied.
            if (switcher2.getDisplayedChild() == 0) {
                RequestBuilder posterRequest = Glide.with(getApplicationContext()).load(contentPoster)
                        .placeholder(R.drawable.placeholder)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                ShowNextListener imageLoader = new ShowNextListener(this);

                posterRequest.listener(imageLoader);
                posterRequest.into(posterImage2);


            } else {
                RequestBuilder posterRequest = Glide.with(getApplicationContext()).load(contentPoster)
                        .placeholder(R.drawable.placeholder)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                HomeImageListener imageLoader = new HomeImageListener(this);

                posterRequest.listener(imageLoader);
                posterRequest.into(posterImage);

            }

            // Each call replaces the previous click listeners, so the buttons always act on the
            // latest featured item.
            heroYoutubeId = contentYouTubeId;
            heroPlay.setOnClickListener(new VodPlayClickListener(this, contentCode, contentTitle));

            heroFav.setOnClickListener(new HomeClickListener(this, 1));

            if (heroYoutubeId.equals("NA")) {
                heroTrailer.setVisibility(View.GONE);
            } else {
                heroTrailer.setVisibility(View.VISIBLE);
                heroTrailer.setOnClickListener(new BackButtonListener(this, 1));
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the stored settings into the fields that the layout and players use. The defaults are
     * channel "hd-ch3", overlay delay 5000 ms and screen "phone". onCreate, onResume and other
     * callers can run it at any time.
     */
    public final void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        lastChannel = prefs.getString("userLastChannel", "hd-ch3");
        lastChannelIcon = prefs.getString("userLastChannelIcon", "hd-ch3");
        Boolean livePause = prefs.getBoolean("livepause", false);
        Boolean mxPlayer = prefs.getBoolean("mxplayer", false);
        Boolean classic = prefs.getBoolean("classicplayer", false);
        externalPlayer = prefs.getBoolean("extplayer", false);
        privateEnabled = prefs.getBoolean("private_enabled", false);
        overlayDelayMs = prefs.getInt("overlayDelay", 5000);
        classicHome = prefs.getBoolean("classichome", false);
        screenType = prefs.getString("screen", "phone");
    }

    /**
     * Runs FavoriteTask on the thread pool for the given code. favResult is a one-element result
     * holder.
     */
    public static void toggleFavorite(HomeActivity activity, String channelCode) {
        String[] favResult = new String[1];
        FavoriteTask favoriteTask = new FavoriteTask(activity, channelCode, favResult);
        favoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
        return;

    }

    /**
     * Builds FavoriteStatusTask with no content code, unlike showHero, which passes one.
     */
    public static void loadFavoriteStatus(HomeActivity activity) {
        String[] isFav = new String[1];
        FavoriteStatusTask favoriteStatusTask = new FavoriteStatusTask(activity, isFav);
        favoriteStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
        return;

    }

    /**
     * Copies each argument into a serie_* extra for SerieDetails. serieLang goes under
     * "serie_audio", serieSubs under "serie_subtitles", seriesList under "serie_seasons" and
     * availableRes under "available_res".
     */
    public static void openSerieDetails(HomeActivity activity, String serieCode, String serieName, String serieYoutubeId, String seriePoster, String serieBackground, String serieDirector, String serieActors, String serieYear, String serieStudio, String serieRating, String serieImdbRating, String serieCountry, String serieLang, String serieSubs, String serieDescription, String availableRes, String seriesList, String seriesTags) {
        Intent serieDetailsIntent = new Intent(activity, SerieDetails.class);
        serieDetailsIntent.putExtra("serie_code", serieCode);
        serieDetailsIntent.putExtra("serie_name", serieName);
        serieDetailsIntent.putExtra("serie_youtubeid", serieYoutubeId);
        serieDetailsIntent.putExtra("serie_director", serieDirector);
        serieDetailsIntent.putExtra("serie_actors", serieActors);
        serieDetailsIntent.putExtra("serie_year", serieYear);
        serieDetailsIntent.putExtra("serie_studio", serieStudio);
        serieDetailsIntent.putExtra("serie_rating", serieRating);
        serieDetailsIntent.putExtra("serie_poster", seriePoster);
        serieDetailsIntent.putExtra("serie_background", serieBackground);
        serieDetailsIntent.putExtra("serie_imdbrating", serieImdbRating);
        serieDetailsIntent.putExtra("serie_country", serieCountry);
        serieDetailsIntent.putExtra("serie_audio", serieLang);
        serieDetailsIntent.putExtra("serie_subtitles", serieSubs);
        serieDetailsIntent.putExtra("serie_description", serieDescription);
        serieDetailsIntent.putExtra("available_res", availableRes);
        serieDetailsIntent.putExtra("serie_seasons", seriesList);
        serieDetailsIntent.putExtra("serie_tags", seriesTags);
        activity.startActivity(serieDetailsIntent);
    }

    /**
     * Copies each argument into a movie_* extra for MovieDetails. lastPos goes under "lastpos",
     * hasMkv under "has_mkv", and movLang and movLangId under "movie_audio" and "movie_audio_id".
     */
    public void openMovieDetails(String movCode, String movName, String movYoutubeId, String movPoster, String movBg, String movDirector, String movActors, String movYear, String movStudio, String movCountry, String movRuntime, String movRating, String movImdbRating, String availableRes, String movDescription, String movLang, String movLangId, String movSubs, String lastPos, String hasMkv) {
        Intent movieDetailsIntent = new Intent(this, MovieDetails.class);
        movieDetailsIntent.putExtra("movie_code", movCode);
        movieDetailsIntent.putExtra("movie_name_en", movName);
        movieDetailsIntent.putExtra("movie_youtubeid", movYoutubeId);
        movieDetailsIntent.putExtra("movie_director", movDirector);
        movieDetailsIntent.putExtra("movie_actors", movActors);
        movieDetailsIntent.putExtra("movie_year", movYear);
        movieDetailsIntent.putExtra("movie_studio", movStudio);
        movieDetailsIntent.putExtra("movie_country", movCountry);
        movieDetailsIntent.putExtra("movie_runtime", movRuntime);
        movieDetailsIntent.putExtra("movie_poster", movPoster);
        movieDetailsIntent.putExtra("movie_background", movBg);
        movieDetailsIntent.putExtra("movie_rating", movRating);
        movieDetailsIntent.putExtra("movie_imdbrating", movImdbRating);
        movieDetailsIntent.putExtra("available_res", availableRes);
        movieDetailsIntent.putExtra("movie_description", movDescription);
        movieDetailsIntent.putExtra("movie_audio", movLang);
        movieDetailsIntent.putExtra("movie_audio_id", movLangId);
        movieDetailsIntent.putExtra("movie_subtitles", movSubs);
        movieDetailsIntent.putExtra("lastpos", lastPos);
        movieDetailsIntent.putExtra("has_mkv", hasMkv);
        startActivity(movieDetailsIntent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    public NestedScrollView catScroll;
    /**
     * One LayoutParams object shared by both buttons of every exit dialog. onCreate sets its end
     * margin once.
     */
    public LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Sent as SUBCATPOSITION when the TV player opens. It is 0 unless assigned.
     */
    public int subCategoryPosition;

    /**
     * Runs HomeRefreshRunnable on a new thread and waits for it in doInBackground. The task's
     * serial slot stays busy until the runnable returns. onPostExecute does nothing.
     */
    public class KeyLoadTask extends AsyncTask<Void,Void,Void> {

        @Override
        public Void doInBackground(Void... voids) {
            HomeRefreshRunnable homeRefreshRunnable = new HomeRefreshRunnable(HomeActivity.this);

            Thread secret = new Thread(homeRefreshRunnable);
            secret.start();
            try {
                // join blocks the task until the runnable ends. An interruption is caught and
                // printed, and the task returns.
                secret.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voids) {

        }
    }

}
