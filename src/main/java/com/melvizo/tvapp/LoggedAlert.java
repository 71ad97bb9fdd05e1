/*
 * Shows a ten-second countdown alert whose text is the second "|"-separated part of the "msg"
 * intent extra. If the countdown ends, it calls logout on the home screen, sets "noautologin" to
 * "yes" in the "ihdfiveUserInfo" preferences, closes the home screen, opens the login screen and
 * closes itself. The cancel button stops the timer and simply closes the alert. Back presses are
 * ignored, and the saved language, density and width from the same preferences are applied before
 * any resources load.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.FocusHighlightListener;

import java.util.Locale;

public class LoggedAlert extends Activity {
	/**
	 * Static, so it holds the "Session" value loaded by the most recent onCreate, or "" when none
	 * is saved.
	 */
	public static String sessionToken = "";

	public TextView textField;
	public TextView textField1;
	public Button cancelbtn;
	public CountDownTimer cdTimer;

	/**
	 * Builds the configuration from saved preferences: language (default "th"), density (default
	 * DENSITY_HIGH) and screen width in dp (default 1280). applyOverrideConfiguration only works
	 * before resources are first used, so it runs here.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
		SharedPreferences appPrefs = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
		String languageCode = appPrefs.getString("languagesaved","th");
		Locale locale = new Locale(languageCode);
		int screenScale = appPrefs.getInt("screen_scale",DisplayMetrics.DENSITY_HIGH);
		int minScreenWidth = appPrefs.getInt("screen_width",1280);
		overrideConfiguration.densityDpi = screenScale;
		overrideConfiguration.screenWidthDp = minScreenWidth;
		overrideConfiguration.locale = locale;
		applyOverrideConfiguration(overrideConfiguration);
	}

	/**
	 * Left empty so the back key cannot close the alert while the countdown runs.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences appPrefs = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
		appPrefs.getString("languagesaved","th");
		sessionToken = appPrefs.getString("Session","");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logged_alert);
		textField = (TextView) findViewById(R.id.mTextField);
		textField1 = (TextView) findViewById(R.id.textView61);
		cancelbtn = (Button)findViewById(R.id.btncancel);
		String msg = getIntent().getStringExtra("msg");
		// The pipe is escaped because split takes a regex. "title|body" splits into ["title",
		// "body"], and index 1 is shown. The extra must contain a "|", or index 1 is out of range.
		String[] msgParts = msg.split("\\|");
		
		textField1.setText(msgParts[1]);
		cancelbtn.setOnFocusChangeListener(new FocusHighlightListener(this, 3));
		cancelbtn.requestFocus();

		// Runs 10000 ms in total and ticks every 1000 ms.
		cdTimer = new CountDownTimer(10000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds: 9999 ms remaining displays 9.
				textField.setText(String.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				((HomeActivity) HomeActivity.currentActivity).logout();
				
				// The flag is committed synchronously before the login screen starts, so that
				// screen's onCreate reads "yes".
				SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = sharedPreferences.edit();
        		editor.putString("noautologin", "yes");
    			editor.commit();

				// HomeActivity.currentActivity must be a HomeActivity instance, both for the cast
				// above and for this finish.
				HomeActivity.currentActivity.finish();
				Intent mainIntent=new Intent(getApplicationContext(), MainActivity.class);
				startActivity(mainIntent);
				LoggedAlert.this.finish();
			}
		}.start();
	
	}

	@Override
	public void onDestroy() {
		cdTimer.cancel(); // a new one counts down if the screen is made again
		super.onDestroy();
	}

	/**
	 * The timer is cancelled before finish so that onFinish cannot log out after the alert has
	 * closed.
	 */
	public void btnCancelClick(View view)
	{
		cdTimer.cancel();
		finish();
	}
}
