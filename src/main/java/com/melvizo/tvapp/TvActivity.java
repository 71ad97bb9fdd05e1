/*
 * Shows the TV channel screen as a horizontal category strip. The labels depend on the saved
 * language, and a VIP category appears only in private mode. Preferences are read before
 * super.onCreate so the screen type can choose between a full-screen landscape tablet layout with
 * a menu and a portrait phone layout. Each category becomes a map with "category_id" and
 * "category_name", shown by CategoryAdapter, and CategorySelectListener gets the same list to
 * react to selection. On resume, preferences are read again and tablets update the private menu
 * button and, when requested, the menu.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.CategoryAdapter;
import app.tv.ui.CategorySelectListener;
import app.tv.ui.LogHelper;
import app.tv.ui.MainMenuController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import base.BaseActivity;

public class TvActivity extends BaseActivity {
    public static native String getNativeKey();

    static {
        // Loaded once, when the class is first initialized, so getNativeKey can link to the native
        // "keys" library.
        System.loadLibrary("keys");
    }

    /**
     * Current language code, rewritten from the "languagesaved" preference by loadPreferences;
     * "th" selects Thai labels and any other value selects English ones.
     */
    public static String language = "th";
    public static String session = "";
    public static String channelIdA = "hd-ch3";
    public static String channelIdB = "hd-ch3";
    public static String channelIdC = "hd-ch3";
    /**
     * Set to the current activity in onCreate so other classes can reach it; each newer TvActivity
     * replaces the previous one.
     */
    public static Activity instance = null;

    public GridView tvGrid;
    public Gallery categoryGallery;
    public int selectionToken;
    public String channelsXml;
    public ProgressBar progressBar;
    public TextView noDataText;
    /**
     * Boxed and null until loadPreferences runs; the unboxing checks in onCreate and onResume
     * depend on loadPreferences having been called first.
     */
    public Boolean privateEnabled;
    public Boolean extPlayer = false;
    public Button menuButton;
    public Button tvMenuButton;
    public String screen = "phone";

    @Override
    public void onCreate(Bundle bundle) {
        // Must come before super.onCreate and the screen check, because privateEnabled and screen
        // stay unset or at their defaults until it runs.
        loadPreferences();
        super.onCreate(bundle);
        setContentView(R.layout.activity_tv);
        this.menuButton = findViewById(R.id.btnMenuXxx);
        this.tvMenuButton = findViewById(R.id.btnMenuTv);

        // On a tablet the screen hides the action bar, goes full screen, locks to sensor
        // landscape, focuses the TV menu button and binds the menu and account info.
        if (screen.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            this.tvMenuButton.requestFocus();
            MainMenuController menuController = new MainMenuController(this);
            menuController.bindMenu();
            menuController.loadAccountInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.progressBar = (ProgressBar) findViewById(R.id.loader);
        this.noDataText = (TextView) findViewById(R.id.noData);
        this.progressBar.setVisibility(View.GONE);
        this.categoryGallery = (Gallery) findViewById(R.id.listCatTV);
        this.tvGrid = (GridView) findViewById(R.id.TVList);
        instance = this;

        // categoryNames and categoryIds are parallel lists: the name at index i is shown for the
        // id at index i.
        ArrayList categoryNames = LogHelper.createList(this.progressBar, 0);
        ArrayList categoryIds = new ArrayList<>();

        // Private mode adds the VIP category with id "99".
        if (!this.privateEnabled) {
            // This choice affects labels only; the id lists below are the same for both languages,
            // so category ids never depend on the language.
            if (language.equals("th")) {
                LogHelper.addItems(categoryNames, "ช่องที่ได้รับความนิยม", "กีฬา", "ที่ชอบ", "ฟรีทีวี");
                LogHelper.addItems(categoryNames, "บันเทิง", "สารคดี", "เด็ก", "ข่าว");
                categoryNames.add("อื่นๆ");
                categoryNames.add("อินเตอร์");
            } else {
                LogHelper.addItems(categoryNames, "Popular Tv", "Sport", "Favorite", "FreeTv");
                LogHelper.addItems(categoryNames, "Movies", "Knowledge", "Kids", "News");
                categoryNames.add("Other");
                categoryNames.add("UK TV");
            }
            // The order of these ids must match the order of the labels above, one id per label.
            LogHelper.addItems(categoryIds, "pop", "cat_sp", "fav", "cat_fr");
            LogHelper.addItems(categoryIds, "cat_mv", "cat_dc", "cat_kd", "cat_nw");
            categoryIds.add("cat_ot");
            categoryIds.add("cat_en");
        } else {
            if (language.equals("th")) {
                LogHelper.addItems(categoryNames, "ช่องที่ได้รับความนิยม", "กีฬา", "ที่ชอบ", "ฟรีทีวี");
                LogHelper.addItems(categoryNames, "บันเทิง", "สารคดี", "เด็ก", "ข่าว");
                categoryNames.add("อื่นๆ");
                categoryNames.add("อินเตอร์");
                categoryNames.add("VIP TV");
            } else {
                LogHelper.addItems(categoryNames, "Popular Tv", "Sport", "Favorite", "FreeTv");
                LogHelper.addItems(categoryNames, "Movies", "Knowledge", "Kids", "News");
                categoryNames.add("Other");
                categoryNames.add("UK TV");
                categoryNames.add("VIP");
            }
            // Same ids as the standard set, in the same order, with "99" appended to pair with the
            // VIP label added last.
            categoryIds.add("pop");
            categoryIds.add("cat_sp");
            LogHelper.addItems(categoryIds, "fav", "cat_fr", "cat_mv", "cat_dc");
            LogHelper.addItems(categoryIds, "cat_kd", "cat_nw", "cat_ot", "cat_en");
            categoryIds.add("99");
        }

        ArrayList<HashMap<String, String>> categoryList = new ArrayList<>();
        // Walks the names and reads ids by the same index, so a name with no id at that position
        // throws IndexOutOfBoundsException. For example, in private mode the last name (VIP TV or
        // VIP) pairs with id "99".
        for (int i = 0; i < categoryNames.size(); i++) {
            HashMap<String, String> categoryMap = new HashMap<>();
            categoryMap.put("category_id", categoryIds.get(i).toString());
            categoryMap.put("category_name", categoryNames.get(i).toString());
            categoryList.add(categoryMap);
        }

        CategoryAdapter adapter = new CategoryAdapter(this, categoryList, 0);
        this.categoryGallery.setAdapter(adapter);
        // The listener gets the same list the adapter shows, so a selected position maps to that
        // category's id.
        this.categoryGallery.setOnItemSelectedListener(new CategorySelectListener(this, categoryList));
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again here picks up private-mode or screen changes made on other screens while
        // this one was paused.
        loadPreferences();
        if (this.screen.equals("tablet")) {
            if (!this.privateEnabled) {
                this.menuButton.setVisibility(View.GONE);
                if (HomeActivity.pendingRefresh) {
                    // The flag is static on HomeActivity and cleared before the rebuild, so
                    // whichever screen resumes first handles a request, and handles it once.
                    HomeActivity.pendingRefresh = false;
                    new MainMenuController(this).bindMenu();
                }
            } else {
                this.menuButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void loadPreferences() {
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        language = preferences.getString("languagesaved", "th");
        session = preferences.getString("Session", "");
        this.privateEnabled = preferences.getBoolean("private_enabled", false);
        preferences.getBoolean("classichome", false);
        this.extPlayer = preferences.getBoolean("extplayer", false);
        this.screen = preferences.getString("screen", "phone");
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Preferences are read only after super.attachBaseContext, since getSharedPreferences
        // needs the base context; missing values fall back to "th", DENSITY_HIGH and 1280 dp.
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languageVal = preferences.getString("languagesaved", "th");
        Locale locale = new Locale(languageVal);
        configuration.densityDpi = preferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);
        configuration.locale = locale;
        applyOverrideConfiguration(configuration);
    }
}
