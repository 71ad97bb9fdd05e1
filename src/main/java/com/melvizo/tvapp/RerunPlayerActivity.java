/*
 * Plays a rerun channel whose id arrives in the "LASTCHANNEL" extra. onCreate reads the session
 * and private flag from preferences, sets up a full screen VideoView with a MediaController,
 * records the channel in HomeActivity.lastChannel and starts RerunUrlTask. A channel id containing
 * "xxx-" starts only when private_enabled is true; otherwise PinActivity opens and this activity
 * finishes. attachBaseContext applies the saved locale, density and width.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.uflix.appv2.R;

import app.tv.ui.RerunUrlTask;

import java.util.Locale;

public class RerunPlayerActivity extends Activity {

	public MediaController mediaController;
    public VideoView videoView;
    public ProgressBar loader;
    public String pendingChannel;
    public static String session = "";
    public Boolean privateEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // load prefs
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		prefs.getString("languagesaved", "th");
		session = prefs.getString("Session", "");
		privateEnabled = prefs.getBoolean("private_enabled", false);

        // Preferences are read before super.onCreate, which works because the base context is
        // already attached.
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_rerun_player);

        videoView = (VideoView) findViewById(R.id.videoView);
		loader = (ProgressBar) findViewById(R.id.loader);

        // The second argument false leaves out the fast-forward and rewind buttons.
        mediaController = new MediaController(this,false);
        // The controller bar is positioned relative to the video view.
        mediaController.setAnchorView(videoView);

        // Set the media controller buttons
        videoView.setMediaController(mediaController);

		Intent intent = getIntent();
		final String lastchannel = intent.getStringExtra("LASTCHANNEL");

		// stop if playing
		videoView.stopPlayback();

		// set the last channel
		HomeActivity.lastChannel = lastchannel;

		loader.setVisibility(ProgressBar.VISIBLE);

	        // Built before the branch so both playing paths share the same task for this channel.
	        RerunUrlTask rerunUrlTask = new RerunUrlTask(this, "auto", lastchannel);

    		// private
    		if ( lastchannel.contains("xxx-") ) {

    			// if play xxx category, show the password activity
				if ( !privateEnabled ) {

					Intent pinintent = new Intent(this, PinActivity.class);
					// Tells PinActivity that the request came from the tv path.
					pinintent.putExtra("from", "tv");
					startActivity(pinintent);
					finish(); // nothing plays here until the PIN opens the private channels
					return;

				} else {
					// if private content allowed and playing
                	rerunUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
				}


    		} else {

    			// normal category
    			rerunUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    		}


    } // end oncreate

	// change language when open again
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// A copy, so the base configuration is left unchanged while locale, density and width are
		// overridden.
		Configuration overrideConfiguration = new Configuration(base.getResources().getConfiguration());

		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		String langSet 			= prefs.getString("languagesaved", "th");
		Locale defaultLocale 	= new Locale(langSet);
		// Defaults are high density (240 dpi) and 1280 dp width when nothing has been saved.
		int screen_scale 		= prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
		int screen_width 		= prefs.getInt("screen_width", 1280);

		overrideConfiguration.densityDpi = screen_scale;
		overrideConfiguration.screenWidthDp = screen_width;

		overrideConfiguration.locale = defaultLocale;
		applyOverrideConfiguration(overrideConfiguration);

	}

}
