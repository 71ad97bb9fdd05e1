/*
 * Shows rerun categories in a Gallery with a GridView of items, starting the category load in
 * RerunCategoriesTask and restoring the last chosen category on resume. State is shared through
 * the "ihdfiveUserInfo" preferences: loadPreferences fills the static session and language and the
 * instance flags, onCreate decides whether the cached categories are stale and resets the saved
 * positions of the movie, series and xxx sections, and onResume reads the reruns category position
 * back. Tablets get full screen landscape with a side menu, phones portrait.
 */
package com.melvizo.tvapp;

import android.app.Activity;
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
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.MainMenuController;
import app.tv.ui.RerunCategoriesTask;

import java.util.ArrayList;
import java.util.Locale;

import base.BaseActivity;

public class RerunActivity extends BaseActivity {

	public Gallery Listcat;
	public GridView RerunList;
	public ProgressBar loader;
	public Button menubtn;
	public ImageView background;
	/**
	 * Static, so every instance shares it; loadPreferences overwrites it on each create and
	 * resume.
	 */
	public static String session   = "";
	public static String language  = "th";
	public Boolean privateEnabled = false;
	public String screen = "phone";
	// cache
	public Integer vodCatsLastCache = 0;
	public Boolean needsReload      = false;
	/**
	 * 120 minutes becomes a 7,200 second threshold in onCreate.
	 */
	public Integer cacheMinutes     = 120;
	public Integer lastCatPos       = 0;
	public Integer savedScrollPos   = 0;
	public String lastCategory      = "rerun_latest";
	public int selectionToken;


	// store the time a list was cached, in seconds
	public static void saveLastCache(RerunActivity activity, String type, String category) {
		// Seconds since the epoch fit in an int where milliseconds would not; Math.toIntExact
		// throws rather than wrapping if the value ever overflows.
		int now = Math.toIntExact(System.currentTimeMillis() / 1000L);
		SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE).edit();
		// For example, type "rerun" with category "rerun_latest" gives the key
		// "rerun_last_cache_rerun_latest".
		editor.putInt(type + "_last_cache_" + category, now);
		// commit writes synchronously and returns whether it succeeded, unlike apply.
		editor.commit();
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Configuration overrideConfiguration = new Configuration(base.getResources().getConfiguration());

		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		String langSet 			= prefs.getString("languagesaved", "th");
		Locale defaultLocale 	= new Locale(langSet);
		int screen_scale 		= prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
		int screen_width 		= prefs.getInt("screen_width", 1280);

		overrideConfiguration.densityDpi = screen_scale;
		overrideConfiguration.screenWidthDp = screen_width;

		overrideConfiguration.locale = defaultLocale;
		applyOverrideConfiguration(overrideConfiguration);

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// load prefs
		loadPreferences();

		// Preferences are read before super.onCreate, which works since the base context is
		// attached, and screen must be known before the branch below picks layout flags.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rerun);

		// set the portrait if phone, landscape if tablet
		if ( screen.equals("tablet") ) {

			// hide the title bar
			getSupportActionBar().hide();
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            		// tablet
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			// Tablet only: the side menu is bound and account info loaded through
			// MainMenuController.
			MainMenuController mainMenu = new MainMenuController(this);
			mainMenu.bindMenu();
			mainMenu.loadAccountInfo();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Listcat 		= (Gallery) findViewById(R.id.listCatRerun);
		RerunList 		= (GridView) findViewById(R.id.RerunList);
		loader 			= (ProgressBar) findViewById(R.id.loader);
		TextView tvNoData = (TextView) findViewById(R.id.noData);

		loader.setVisibility(View.GONE);
		menubtn = (Button) findViewById(R.id.btnMenuXxx);
		Button btnback = (Button) findViewById(R.id.btnMenuRerun);
		background = (ImageView) findViewById(R.id.page_background);

	   	// show progress bar
		loader.setVisibility(ProgressBar.VISIBLE);

		long unixTime = System.currentTimeMillis() / 1000L;
		int now = Math.toIntExact(unixTime);

		// Example: now 1,000,000 and last cache 992,000 give 8,000 seconds, more than 7,200, so a
		// reload is flagged; a last cache of 0 always exceeds it.
		if ( (now - vodCatsLastCache) > ( cacheMinutes * 60 )) {
			needsReload = true;
		}

		ArrayList<Object> resultsArr = new ArrayList<Object>();

		// The serial executor makes this wait behind any other task on that executor; the current
		// time and an empty result list go with it.
		new RerunCategoriesTask(this,now,resultsArr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, this);

		// clear stored last data
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// clear category
		editor.putInt("movie_last_cat_pos", 0);
		editor.putInt("series_last_cat_pos", 0);
		editor.putInt("xxx_last_cat_pos", 0);
		editor.putString("movie_last_cat", "xxxxx");
		editor.putString("series_last_cat", "xxxxx");
		editor.putString("xxx_last_cat", "xxxxx");
		// clear last selected item
		editor.putInt("movie_scroll_pos", 0);
		editor.putInt("series_scroll_pos", 0);
		editor.putInt("xxx_scroll_pos", 0);
		editor.commit();

	} // end oncreate



	@Override
	public void onResume() {

		super.onResume();

		// load prefs
		loadPreferences();

		// the private category is open, show or hide button
		if ( screen.equals("tablet") ) {

			// menubtn is bound in onCreate on both branches, so it is set by the time onResume
			// runs.
			if ( !privateEnabled ) {
				menubtn.setVisibility(View.GONE);

				// refresh the menu when flagged
				if (HomeActivity.pendingRefresh) {
					// The static flag is cleared before rebinding so the refresh happens once, not
					// on every resume.
					HomeActivity.pendingRefresh = false;
					MainMenuController mainMenu = new MainMenuController(this);
					mainMenu.bindMenu();
				}

			} else {
				menubtn.setVisibility(View.VISIBLE);
			}

		}

		// get categories last saved
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		// Defaults to the first position and "rerun_latest" when nothing has been saved yet.
		lastCatPos = prefs.getInt("reruns_last_cat_pos", 0);
		lastCategory  = prefs.getString("reruns_last_cat", "rerun_latest");

		// set the category selected at the end
		Listcat.setSelection(lastCatPos);

	} // end onResume


	/**
	 * Stores under reruns_scroll_pos, a key onCreate does not reset.
	 */
	public void saveScrollPosition(final Integer pos){
		// save scroll position
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("reruns_scroll_pos", pos);
		editor.commit();
	}

	public final void loadPreferences(){
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		// get prefs
		language 		= prefs.getString("languagesaved", "th");
		session 		= prefs.getString("Session", "");
		privateEnabled 	= prefs.getBoolean("private_enabled", false);
		prefs.getBoolean("classichome", false);
		prefs.getBoolean("extplayer", false);
		screen 			= prefs.getString("screen", "phone");
		// Read on every create and resume, so the staleness check in onCreate uses the latest
		// stored value.
		vodCatsLastCache= prefs.getInt("vodcats_last_cache", 0);
	}

} // end class
