/*
 * Settings screen whose buttons open the sub-screens for TV and VOD server, quality, audio and
 * subtitles, the speed test and feedback. Toggles for private mode and the external player write
 * booleans to the "ihdfiveUserInfo" preferences, and onResume reads them back to refresh the
 * button labels. onResume also starts SettingsLoadTask with an empty list. The update button
 * downloads the app package with a progress dialog unless HomeActivity reports it is up to date.
 * The delay buttons change HomeActivity.overlayDelayMs in 1000 ms steps.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.ApkDownloadTask2;
import app.tv.ui.SettingsLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingsActivity extends Activity {

	public static String language = "th";
	public Button tvServerButton;
	public Button tvResButton;
	public Button vodServerButton;
	public Button vodResButton;
	public Button vodAudioButton;
	public Button vodSubButton;
	public Button vipButton;
	public Boolean extPlayer = false;
	public Boolean classicHome = false;
	public Boolean privateEnabled = false;
	public Button mxButton;
	public static String session = "";
	public TextView delayText;
	public EditText ffmpegEditText;
	/**
	 * Static default command shown in the edit text. saveCmdClick replaces it; it is held only in
	 * memory for the process and is not written to preferences.
	 */
	public static String ffmpegCommand = " -c:v libx264 -preset ultrafast -c:a aac -strict -2 -vf drawtext=fontsize=45:fontfile=/system/fonts/DroidSans.ttf:fontcolor=white:text=APPTV";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the window rejects the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_settings);
		
		 
		final Switch switchRtmp = (Switch) findViewById(R.id.switchRtmp);
		final Switch switchAtramp = (Switch) findViewById(R.id.switchLivePause);
		final Switch switchMx = (Switch) findViewById(R.id.switchMx);
		final Switch switchClassicHome = (Switch) findViewById(R.id.switchPlayerClassic);
		final Switch switchExtPlayer = (Switch) findViewById(R.id.switchExtPlayer);
		final RadioGroup radioMx = (RadioGroup) findViewById(R.id.toggleMX);
		final RadioGroup radioHome = (RadioGroup) findViewById(R.id.toggleHome);
		delayText = (TextView)findViewById(R.id.textView50);   
		ffmpegEditText = (EditText)findViewById(R.id.txtFfmpeg); ;
		//Load ffmpeg text
		ffmpegEditText.setText(ffmpegCommand); 
		
		 
		Button appUpdateButton = (Button)findViewById(R.id.btnUpdate);   
		tvServerButton = (Button)findViewById(R.id.btnTvServer);
		tvResButton = (Button)findViewById(R.id.btnTvRes);
		vodServerButton = (Button)findViewById(R.id.btnVodServer);
		vodResButton = (Button)findViewById(R.id.btnVodRes);
		Button btnSpeedTest= (Button)findViewById(R.id.btnSpeedtest);
		Button button3 = (Button)findViewById(R.id.button3);
		Button button9 = (Button)findViewById(R.id.button9);
		vipButton = (Button)findViewById(R.id.btnVip);  
		mxButton = (Button)findViewById(R.id.btnMX);
		vodAudioButton = (Button)findViewById(R.id.btnVodAudio);
		vodSubButton = (Button)findViewById(R.id.btnVodSub);
		 
	}
	
	/**
	 * When private mode is off, opens PinActivity with from="tv" and does not change the flag
	 * here. When it is on, turns it off and stores it at once; onResume reads "private_enabled"
	 * again on return.
	 */
	public void btnPinClick(View view) {
		if ( privateEnabled == false){
			Intent i = new Intent(this, PinActivity.class); 
			i.putExtra("from", "tv"); //set home screen
			startActivity(i);
		}else{
			//TURN OFF
			privateEnabled = false;
			vipButton.setText("VIP OFF");
			SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor= sharedPreferences.edit();
			editor.putBoolean("private_enabled", privateEnabled);
			editor.commit();
		}
	}
	
	public void btnTvResClick(View view){
   	   //SHOW QUALITY LOAD ACTIVITY
   	   Intent i = new Intent(this, SettingsTvRes.class);
   	   startActivity(i);
   	}
	
	public void btnTvServerClick(View view){
	   	   //SHOW TVSERVER LOAD ACTIVITY
	   	   Intent i = new Intent(this, SettingsTvServer.class);
	   	   startActivity(i);
	}
	
	public void btnVodServerClick(View view){
		Intent i = new Intent(this, ettingsVodActivity.class);
	   	startActivity(i);
	}
	
	public void btnVodResClick(View view){
		Intent i = new Intent(this, ettingsVodQuality.class);
		startActivity(i);
	}
	
	public void btnVodAudioClick(View view){
		Intent i = new Intent(this, SettingsVodAudio.class);
	   	startActivity(i);
	}
	
	public void btnVodSubClick(View view){
		Intent i = new Intent(this, SettingsVodSubs.class);
	   	startActivity(i);
	}
	
	public void btnUpdateClick(View view){
		// Uses HomeActivity's static flag; when it is true no download starts and only a toast is
		// shown.
		if (HomeActivity.upToDate == true){
			Toast.makeText(getApplicationContext(),"Already Updated to the last version" , Toast.LENGTH_LONG).show();
		}else {
			String fileUrl = getResources().getString(R.string.apk_url);
			
			ProgressDialog progressDialog = new ProgressDialog(SettingsActivity.this);
        	progressDialog.setIndeterminate(false);
        	progressDialog.setMessage(getResources().getString(R.string.downloadupdate));
        	// The dialog cannot be cancelled, so it stays until ApkDownloadTask2, which receives
        	// it, dismisses it.
        	progressDialog.setCancelable(false);
        	progressDialog.setMax(55);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.redprogressbar));
        	progressDialog.show();
        	// The width is set after show() so it applies to the window that is already displayed.
        	progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        	
            final ApkDownloadTask2 downloadTask2= new ApkDownloadTask2(SettingsActivity.this, fileUrl, progressDialog);
            downloadTask2.execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		language =sharedPreferences.getString("languagesaved", "th");
		session = sharedPreferences.getString("Session", ""); 
		privateEnabled = sharedPreferences.getBoolean("private_enabled", false);
		extPlayer = sharedPreferences.getBoolean("extplayer", false);
		
		final ArrayList<HashMap<String, String>> cmdList = new ArrayList<HashMap<String, String>>(); 
		// Starts the settings load with an empty list that the task receives.
		SettingsLoadTask loadCmd = new SettingsLoadTask(SettingsActivity.this, cmdList);
        loadCmd.execute();
        
		
		//LOAD VIP
		privateEnabled = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getBoolean("private_enabled", false);
		// Labels are refreshed from stored values on each resume, so changes made in PinActivity
		// or elsewhere show up.
		if (privateEnabled == true){vipButton.setText("VIP ON");}else{vipButton.setText("VIP OFF");}
	
		extPlayer = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getBoolean("extplayer", false);
		Log.d("MX", String.valueOf(extPlayer));
		if (extPlayer == true){mxButton.setText("MX Player: ON");}else{mxButton.setText("MX Player: OFF");}
		
	}
	
	
	 /**
     * Attach custom base context to preserve language configuration for this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("languagesaved", "th");
        Locale locale = new Locale(lang);
        overrideConfiguration.densityDpi = sharedPreferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        overrideConfiguration.screenWidthDp = sharedPreferences.getInt("screen_width", 1280);
        overrideConfiguration.locale = locale;        
        applyOverrideConfiguration(overrideConfiguration);
    }
   
    
    public void btnDelayPlusClick(View view) {
		// Adds one second with no upper limit and shows whole seconds. Example: 3000 ms becomes
		// 4000 ms and the text shows "4".
		int currentVal =HomeActivity.overlayDelayMs+ 1000;
		HomeActivity.overlayDelayMs = currentVal;
		//convert to seconds
		int seconds = currentVal / 1000;
		delayText.setText(String.valueOf(seconds));
	}
    
    public void btnDelayMinusClick(View view) {
    	// Subtracts only while the value is above 1000 ms. Example: 2000 becomes 1000 ("1"), and
    	// further presses do nothing.
    	if(HomeActivity.overlayDelayMs > 1000){
    		int currentVal =HomeActivity.overlayDelayMs  - 1000;
    		HomeActivity.overlayDelayMs = currentVal;
    		//convert to seconds
    		int seconds = currentVal / 1000;
    		delayText.setText(String.valueOf(seconds));
    	}
	}
    
    public void saveCmdClick(View view) {
    	// Stores the edited command in the static field and closes the screen; the value lasts
    	// until the process ends.
    	ffmpegCommand = ffmpegEditText.getText().toString();
    	finish();
	}

    public void switchHomeClick(View view) {
    	// Is the toggle on?
	    boolean on = ((RadioButton) view).isChecked();
	    // Only the radio button that is now checked changes classicHome; the value is then stored
	    // whether or not it changed.
	    switch(view.getId()) {
	        case R.id.on:
	            if (on) {
	                classicHome = true;
	            }
	            break;
	        case R.id.off:
	            if (on) {
	            	classicHome = false;
	            }
	    }
	    
	    //RECORD PRESSED OPTION
  		SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor= sharedPreferences.edit();
  		editor.putBoolean("classichome", classicHome);
  		editor.commit(); 
  		
  		Log.d("home", classicHome.toString());
	}
    
    public void switchExtPlayerClick(View view) {
    	if (((RadioButton) view).isChecked()) {
    		// If the checked button has id R.id.on the value becomes true, otherwise false; an
    		// unchecked view leaves the value as it was.
    		extPlayer = view.getId() == R.id.on;
    	}
    	//RECORD PRESSED OPTION
  		SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor= sharedPreferences.edit();
  		editor.putBoolean("extplayer", extPlayer);
  		editor.commit();
	}
    
    public void btnSpeedtestClick(View view){
    	Intent intent = new Intent(getApplicationContext(), peedTestActivity.class);
        startActivity(intent);
	}
    
    /**
     * Flips the flag and stores it under the same "extplayer" key that switchExtPlayerClick
     * writes, so both controls share one setting.
     */
    public void btnMXClick(View view){
    	if (extPlayer == false){
    		extPlayer = true;
    		mxButton.setText("MX Player: ON");
    	}else{
    		extPlayer = false;
    		mxButton.setText("MX Player: OFF");
    	}
    	
    	//STORE VALUE
    	SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor= sharedPreferences.edit();
    	editor.putBoolean("extplayer", extPlayer);
    	editor.commit();
    }
    
    public void btnFeedbackClick(View view){
    	Context context = getApplicationContext();
    	Intent intent = new Intent(context, FeedbackActivity.class);
        startActivity(intent);
    }
}
