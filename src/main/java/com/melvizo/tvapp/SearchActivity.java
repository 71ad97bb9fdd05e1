/*
 * Search screen that reads user settings from a shared preferences file and applies their locale,
 * density and width before any resources load. It then styles its window by the saved screen type.
 * Every edit to the search field clicks the search button. btnSearchClick starts a SearchTask on
 * the thread pool once the typed text reaches three characters, hiding the result grid and
 * empty-state panel and showing the loader. Creating the screen also resets the saved category,
 * category-name and scroll keys for four sections. onResume re-reads settings to set the tablet
 * menu button and to handle a menu rebuild flagged through HomeActivity.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.uflix.appv2.R;

import app.tv.ui.ActionClickListener;
import app.tv.ui.MainMenuController;
import app.tv.ui.SearchEditorActionListener;
import app.tv.ui.SearchTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import android.support.v7.app.AppCompatActivity;

public class SearchActivity extends AppCompatActivity {

    public EditText searchInput;
    public ProgressBar loader;
    public GridView resultsGrid;
    public Button searchButton;

    public static String languageCode = "th";
    public static String sessionId = "";
    public LinearLayout noContentsLayout;
    public Boolean privateEnabled = false;

    public Button menuButton;
    public String screenType = "phone";

    /**
     * Example: "ab" does nothing. "star wars" is form-encoded to "star+wars" by the one-argument
     * URLEncoder.encode, which uses the platform default charset. It is then given to a new
     * SearchTask along with an empty list and this activity as the execute argument.
     */
    public void btnSearchClick(View v) {
        Log.d("Search", this.searchInput.getText().toString());
        final String searchText = this.searchInput.getText().toString();

        if (searchText.length() >= 3) {
            final String searchTerm = URLEncoder.encode(searchText);

            // Both result views are hidden before the task starts, so only the loader shows while
            // it runs. THREAD_POOL_EXECUTOR lets searches started by quick typing run at the same
            // time instead of queueing.
            this.noContentsLayout.setVisibility(View.GONE);
            this.resultsGrid.setVisibility(View.GONE);

            this.loader.setVisibility(View.VISIBLE);
            new SearchTask(this, searchTerm, new ArrayList()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which works because attachBaseContext has already attached
        // the base context. screenType has to be loaded before the tablet/phone branch below.
        loadPreferences();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        menuButton = (Button) findViewById(R.id.btnMenuXxx);
        Button searchBtn = (Button) findViewById(R.id.btnMenuSearch);

        if(screenType.equals("tablet")) {
            getSupportActionBar().hide();

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            MainMenuController mainMenu = new MainMenuController(this);

            mainMenu.bindMenu();
            mainMenu.loadAccountInfo();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.loader = (ProgressBar) findViewById(R.id.loader);
        this.resultsGrid = (GridView) findViewById(R.id.gridItems);
        this.searchButton = (Button) findViewById(R.id.btnSearch);
        this.searchInput = (EditText) findViewById(R.id.txtSearch);
        this.noContentsLayout = (LinearLayout) findViewById(R.id.layoutNoContents);

        this.searchInput.setImeActionLabel("Search", 66);
        this.loader.setVisibility(View.GONE);
        this.noContentsLayout.setVisibility(View.GONE);

        this.searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        // onTextChanged clicks the search button on every edit, including the setText("") in
        // onBackPressed, so searching follows typing. The other two callbacks are empty.
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchActivity.this.searchButton.performClick();
            }

            public void afterTextChanged(Editable s) {

            }
        });

        this.searchInput.setOnClickListener(new ActionClickListener(this, 1));

        // Sets zero positions, one fixed category name and zero scroll offsets for the movie,
        // series, reruns and xxx key groups each time this screen is created. commit writes them
        // synchronously before focus is requested.
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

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

        this.searchInput.requestFocus();
    }

    /**
     * Applies the saved language (default "th"), densityDpi (default DENSITY_HIGH, 240) and
     * screenWidthDp (default 1280) as an override configuration. Preferences are readable only
     * after super.attachBaseContext. applyOverrideConfiguration must run before resources are
     * first used, or the platform throws IllegalStateException.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(sharedPref.getString("languagesaved","th"));
        override.densityDpi = sharedPref.getInt("screen_scale",DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = sharedPref.getInt("screen_width",1280);
        override.locale = locale;

        applyOverrideConfiguration(override);
    }

    /**
     * If the field has focus, it is made unfocusable, emptied, and the soft keyboard is hidden.
     * The event is then passed to super in every case.
     */
    public void onBackPressed() {
        if(this.searchInput.hasFocus())
        {
            this.searchInput.setFocusable(false);
            this.searchInput.setFocusableInTouchMode(false);
            this.searchInput.setText("");

            getApplicationContext();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        }

        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Settings are re-read on each resume. On tablets the menu button is shown only when
     * private_enabled is set. Otherwise it is hidden, and if HomeActivity.pendingRefresh is set,
     * the flag is cleared before the menu is rebound, so one rebuild follows each flag.
     */
    public void onResume() {
        super.onResume();


        loadPreferences();

        if(screenType.equals("tablet")) {
            if (!this.privateEnabled) {
                this.menuButton.setVisibility(View.GONE);

                if (HomeActivity.pendingRefresh) {
                    HomeActivity.pendingRefresh = false;
                    MainMenuController mainMenu = new MainMenuController(this);

                    mainMenu.bindMenu();
                }
            } else {
                this.menuButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Copies the saved language and session into the shared statics, and the private flag and
     * screen type into this instance, with defaults "th", "", false and "phone".
     */
    public final void loadPreferences() {
        SharedPreferences sharedPref = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        SearchActivity.languageCode = sharedPref.getString("languagesaved","th");
        SearchActivity.sessionId = sharedPref.getString("Session", "");
        this.privateEnabled = sharedPref.getBoolean("private_enabled",false);
        sharedPref.getBoolean("classichome",false);
        sharedPref.getBoolean("extplayer",false);

        this.screenType = sharedPref.getString("screen", "phone");

    }
}
