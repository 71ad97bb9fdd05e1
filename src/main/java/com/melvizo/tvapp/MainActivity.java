/*
 * Login screen. On every launch, onCreate resets the cache timestamps in the "ihdfiveUserInfo"
 * preferences, checks storage permissions, starts the update-check and catalog tasks, then sets
 * orientation, language and the saved credentials. attemptLogin gathers screen metrics and calls
 * the login API on a background thread. It copies fields from the XML "user" elements into this
 * screen and into HomeActivity's statics, then either shows an error dialog or saves the
 * credentials and session and opens HomeActivity. downloadUpdate saves an APK to app-specific
 * external storage and hands it to the system installer.
 */
package com.melvizo.tvapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.uflix.appv2.R;

import app.tv.ui.DialogClickHandler;
import app.tv.ui.NoOpClickListener;
import app.tv.ui.UpdateCheckTask;
import app.tv.ui.MovieCatalogLoader;
import app.tv.ui.DialogCancelListener;
import app.tv.ui.LocaleHelper;
import app.tv.ui.ApiClient;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import base.BaseActivity;

import app.tv.ui.NodeListUtil;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends BaseActivity {

	public EditText usernameInput;
	public EditText passwordInput;
	public Button loginBtn;
	public TextView langbtn;
	public Boolean skipAutologin = false;
	public String languageCode;
	public String sessionKey = "";
	public String avatar = "";

	/**
	 * Request code sent with the permission request and matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	public static final String[] REQUIRED_PERMISSIONS = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	

	public ImageView pbgpart1;
	public ImageView pbgpart2;
	public ImageView cvpart1;
	public ImageView cvpart2;
	public ViewSwitcher vs;
	public ViewSwitcher vs2;
	public String screenDp = "";
	public String screenPx = "";
	public String screenDpi = "";
	public String screenDiag = "";
	public String screenDensity = "";
	public String device_screen = "";
	/**
	 * Sent to the login API as app_version.
	 */
	public static Integer ver = 25;
	public Timer timer;

	public String screenType = "phone";
	/**
	 * One shared instance is used for every dialog button, so the margin set in onCreate applies
	 * to all of them.
	 */
	public LinearLayout.LayoutParams btnlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public TextView buildno;
	/**
	 * Epoch seconds read from "login_last_cache", with 0 when unset.
	 */
	public Integer lastcache = 0;
	public LinearLayout buttonlayout;
	public ProgressBar pb;
    public Boolean cacheExpired = false;
    /**
     * In minutes; it is compared as timeout*60 seconds, so 60 gives 3600.
     */
    public Integer timeout = 60;
    /**
     * Epoch seconds taken when the activity object is constructed.
     */
    public Integer secs = (int) (System.currentTimeMillis() / 1000);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		Boolean firstRun = sharedPreferences.getBoolean("firstrun", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Only the very first run turns the external player off; the resets below happen on every
		// launch.
		if (firstRun) {
			editor.putBoolean("firstrun", false);
			editor.putBoolean("extplayer", false);
		}
		// Each launch disables the private section and zeroes every cache timestamp.
		editor.putBoolean("private_enabled", false);
		editor.putInt("vodcats_last_cache", 0);
		editor.putInt("seriescats_last_cache", 0);
		editor.putInt("xxxcats_last_cache", 0);
		editor.putInt("tvcats_last_cache", 0);
		editor.putInt("vod_last_cache", 0);
		editor.putInt("series_last_cache", 0);
		editor.putInt("xxx_last_cache", 0);
		editor.putInt("tv_last_cache", 0);
		editor.commit();

		SharedPreferences appPrefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		appPrefs.getBoolean("classichome", false);
		screenType = appPrefs.getString("screen", "phone");
		lastcache = appPrefs.getInt("login_last_cache", 0);

		List<String> missingPermissions = new ArrayList<>();

		for (String permission : REQUIRED_PERMISSIONS) {
			int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permission);
			}
		}
		
		if (!missingPermissions.isEmpty()) {
			final String[] permissions = missingPermissions.toArray(new String[missingPermissions.size()]);

			final int REQUEST_CODE = REQUEST_EXTERNAL_STORAGE;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				validateRequestPermissionsRequestCode(REQUEST_CODE);
				requestPermissions(permissions, REQUEST_CODE);
			} else {
				ActivityCompat.requestPermissions(MainActivity.this, permissions, REQUEST_CODE);
			}
		} else {
			// Nothing is missing here, so the result handler is called directly. A new int array
			// is all zeros, and PERMISSION_GRANTED is 0, so no denial is found.
			onRequestPermissionsResult(REQUEST_EXTERNAL_STORAGE, REQUIRED_PERMISSIONS, new int[REQUIRED_PERMISSIONS.length]);
		}

		final String[] latestVersion = new String[1];
		final String[] changelog = new String[1];
		new UpdateCheckTask(this, latestVersion, changelog).execute();
		
		ArrayList movies = new ArrayList();
		final String[] backgrounds = new String[20];
		final String[] posters = new String[20];
		
		new MovieCatalogLoader(this, movies, backgrounds, posters).execute();

    	// Seconds since the last login cache. With lastcache 0 this equals the current epoch
    	// seconds, far above 3600, so the cache counts as expired. If lastcache is 1000 seconds
    	// ago, 1000 is not above 3600 and the cache stays valid.
    	int currenttime = secs - lastcache;
		timer = new Timer();
		if (currenttime > (timeout*60)) {
            cacheExpired = true;
        }
        LinearLayout.LayoutParams params = btnlayoutparams;
        params.setMarginEnd(5);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The window feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();

		setContentView(R.layout.activity_main);

		// Only "tablet" gets fullscreen sensor-landscape; any other saved value, including the
		// default "phone", is locked to portrait.
		if (screenType.equals("tablet")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		String localeLang = Locale.getDefault().getLanguage();
		Log.d("Locale lang", localeLang);

		SharedPreferences langPrefs = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		languageCode = langPrefs.getString("languagesaved", "NOPE");
		Log.d("Saved lang", languageCode);

		// "NOPE" marks that no language is saved yet. The device language is then stored so that
		// attachBaseContext finds it on later launches.
		if (languageCode.equals("NOPE")) {
			languageCode = localeLang;
			Log.d("Update lang pref", localeLang);
			SharedPreferences.Editor editor2 = langPrefs.edit();
			editor2.putString("languagesaved", languageCode);
			editor2.commit();
		}
		LocaleHelper.setLocale(getBaseContext(), languageCode);

		Log.d("MainLang", languageCode);

		usernameInput =(EditText) findViewById(R.id.editText2);
		passwordInput = (EditText) findViewById(R.id.editText3);
		loginBtn = (Button) findViewById(R.id.button11);
		TextView regBtn = (TextView) findViewById(R.id.btnReg);
		TextView recoverPwBtn = (TextView) findViewById(R.id.btnForgetPass);
		langbtn = (TextView) findViewById(R.id.icoLang);
		buildno = (TextView) findViewById(R.id.buildno);

		pbgpart1 = (ImageView) findViewById(R.id.bg_overlay);
		pbgpart2 = (ImageView) findViewById(R.id.bg_overlay2);
		cvpart1 = (ImageView) findViewById(R.id.poster);
		cvpart2 = (ImageView) findViewById(R.id.poster2);
		vs = (ViewSwitcher) findViewById(R.id.switcher);
		vs2 = (ViewSwitcher) findViewById(R.id.switcher2);
		buttonlayout = (LinearLayout) findViewById(R.id.buttonLayout);
		pb = (ProgressBar) findViewById(R.id.progressBar);

		buildno.setText("Uflix Android App v2.25");
		
		// The button shows the language you can switch to: English shows the Thai label, and
		// anything else shows the English label.
		if (languageCode.equals("en")) {
			langbtn.setText(getString(R.string.lang_th));
		}
		else {
			langbtn.setText(getString(R.string.lang_en));
		}

		loginBtn.requestFocus();

		SharedPreferences pref = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		usernameInput.setText(pref.getString("Username", ""));
		passwordInput.setText(pref.getString("Password", ""));
		String skipa = pref.getString("noautologin", "nope");

		if (skipa.equals("yes")) {
			skipAutologin = true;
		}
		skipAutologin = true;

		if (usernameInput.getText().toString().length() > 1) {
			loginBtn.requestFocus();
		}

		// Removes an APK left in the shared download folder. File.delete returns false without
		// throwing when the file is absent.
		final String downloadPath = Environment.getExternalStorageDirectory() + "/download/app.apk";
		File oldApk = new File(downloadPath);
		oldApk.delete();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode,  event);
	}

	@Override 
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_EXTERNAL_STORAGE) {
			// Walks the results from last to first. The first denial found shows a toast naming it
			// and closes the screen, so any denied permission exits.
			for (int index = permissions.length - 1; index >= 0; index--) {
				if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "Required permission '" + permissions[index] + "' not granted, exiting", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}
		}
	}

	/**
	 * Same override as the alert screen: saved language, density and dp width, applied before
	 * resources are first used.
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

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
		alert.setIcon(R.drawable.top_logo);
		alert.setTitle(getResources().getString(R.string.app_close_title));
		alert.setMessage(getResources().getString(R.string.app_close_text));
		// Setting Negative "NO" Button
		alert.setNegativeButton(getResources().getString(R.string.generic_no), null);
		// The negative button has a null listener, so choosing No only dismisses the dialog.
		alert.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogClickHandler(this, 1));

		AlertDialog dialog = alert.create();

		// The window layout and getButton are used after show(), when the dialog's window and
		// buttons exist. Focus starts on No, so a stray confirm keeps the app open.
		dialog.show();
		if (Objects.equals(screenType, "phone")) {
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    	}	
    	Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    	Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    	noButton.requestFocus();	    	
    	noButton.setLayoutParams(btnlayoutparams);
    	okButton.setLayoutParams(btnlayoutparams);
    	noButton.setBackgroundResource(R.drawable.buttons);
    	okButton.setBackgroundResource(R.drawable.buttons);
	}

	public void toggleLang(View view) {
		String confirmText = getResources().getString(R.string.changelangconfirm);
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
		// Same dialog pattern as the close prompt: shown first, then stretched on phones, with
		// focus on No.
		alert.setTitle("App Language");
		alert.setMessage(confirmText);
		alert.setNegativeButton(getResources().getString(R.string.generic_no), DialogCancelListener.ADD_MAIN);
		alert.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogClickHandler(this, 0));

		AlertDialog dialog = alert.create();

		dialog.show();
		if (Objects.equals(screenType, "phone")) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		noButton.requestFocus();
		noButton.setLayoutParams(btnlayoutparams);
		okButton.setLayoutParams(btnlayoutparams);
		noButton.setBackgroundResource(R.drawable.buttons);
		okButton.setBackgroundResource(R.drawable.buttons);
	}

	public void btnLoginClick(View view)
	{
		// Clearing the flag marks this as a login the user asked for.
		skipAutologin = false;
		attemptLogin();
	}

	public void btnRegClick(View view)
	{	
		Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
		startActivity(intent);
	}

	public void btnForgetPassClick(View view)
	{	
		Intent intent = new Intent(getApplicationContext(),ForgetPassActivity.class);
		startActivity(intent);
	}

	public void btnUpdateClick(View view)
	{
		String apkUrl = getResources().getString(R.string.apk_url);
		downloadUpdate(apkUrl);
	}

	public void btnAuthTryAgainClick(View view)
	{
	}

	public void btnManualAuthClick(View view)
	{
	}

	/**
	 * The progress bar counts whole MiB, with a maximum of 11.
	 */
	public void downloadUpdate(String myurl) {
		
		final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getResources().getString(R.string.downloadupdate));
		progressDialog.setCancelable(false);
		progressDialog.setMax(11);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		Drawable draw=getResources().getDrawable(R.drawable.redprogressbar);
		progressDialog.setProgressDrawable(draw);
		progressDialog.show();
		if (Objects.equals(screenType, "phone")) {
			progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}	
		
		new AsyncTask() {
			@Override
 
    		public Object doInBackground(Object[] mySettings) {

				try {
					URL url = new URL(myurl);
					Log.e("APK URL", url.toString());

					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);

					urlConnection.connect();
					// The folder sits in the app-specific external downloads directory; mkdirs is
					// harmless when it already exists.
					File SDCardRoot = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"uflix");
					SDCardRoot.mkdirs();
					File file = new File(SDCardRoot,"app.apk");
					FileOutputStream fileOutput = new FileOutputStream(file);

					InputStream inputStream = urlConnection.getInputStream();

					byte[] buffer = new byte[1024];
					int bufferLength = 0;

					while ( (bufferLength = inputStream.read(buffer)) != -1 ) {
						// The size is measured before each write and divided as integers:
						// 5,500,000 bytes gives 5 MiB. The bar therefore trails by one 1024-byte
						// buffer.
						float prog1 = file.length()/1024/1024;
						Integer prog = (int) prog1;
						progressDialog.setProgress(prog);
						fileOutput.write(buffer, 0, bufferLength);
					}
					fileOutput.close();
					inputStream.close();
					// A non-null return marks success; an IOException ends with null instead.
					return file;
				} 
				catch (final IOException e) {
					e.printStackTrace();
					// a toast can only be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Update error!", Toast.LENGTH_LONG).show();
						}
					});
					
				}

			return null;
		   }

		   @Override
		   public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// the download failed (the error toast is shown): no installer on a missing or partial file
			if (result == null) {
				progressDialog.dismiss();
				return;
			}
			File SDCardRoot = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"uflix");
			File file = new File(SDCardRoot,"app.apk");

			Intent intent;
			int flag;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri apkUri = FileProvider.getUriForFile(
				MainActivity.this, "com.uflix.appv2.fileprovider", file);
				intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
				flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
				intent.setData(apkUri);
			} else {
				Uri apkUri = Uri.fromFile(file);
				intent = new Intent(Intent.ACTION_VIEW);
				flag = Intent.FLAG_ACTIVITY_NEW_TASK;
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			}	
			// setFlags replaces all flags, so only the one chosen above is set.
			intent.setFlags(flag);
			startActivity(intent);
			finish();
		   }
		}.execute();
	}

	public final void attemptLogin() {
		// A one-element array, because the anonymous task cannot reassign a captured local but can
		// write into its element.
		final String[] loggedip = { "" };
		pb.setVisibility(View.VISIBLE);
		buttonlayout.setVisibility(View.INVISIBLE);

		String androidId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Form-encoded for the query string, so "a b@c" becomes "a+b%40c".
		final String username = URLEncoder.encode(usernameInput.getText().toString());
		final String password = URLEncoder.encode(passwordInput.getText().toString());
		final String user_agent = URLEncoder.encode(System.getProperty("http.agent"));

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		float x = 0.0f;
		float y = 0.0f;

		// A reported dpi above 2000 is replaced by 120. With xdpi 160 and 1920 pixels wide, the
		// width is 12 inches.
		if (dm.xdpi > 2000) {
			x =  120.0f;
		} else {
			x = dm.xdpi;
		}

		if (dm.ydpi > 2000) {
			y =  120.0f;
		} else {
			y = dm.ydpi;
		}

		// The int cast truncates, so a density of 1.5 becomes 1. The dp sizes divide by the
		// unrounded density: 1920 / 1.5 gives 1280.
		int density = (int)getResources().getDisplayMetrics().density; //screen density
		int wdps = (int) (dm.widthPixels / getResources().getDisplayMetrics().density);
		int hdps = (int) (dm.heightPixels / getResources().getDisplayMetrics().density);

		double widthInches = dm.widthPixels / x;
		double heightInches = dm.heightPixels / y;    

		double diagonalInches = 0.0;
		// Example: 12 by 6.75 inches (1080 px at 160 dpi) gives sqrt(144 + 45.5625), about 13.77
		// inches.
		diagonalInches = Math.sqrt(
		    (widthInches * widthInches)
		    + (heightInches * heightInches));
			screenDensity = String.valueOf(density);
			screenDpi = String.valueOf(dm.densityDpi);
			screenPx = String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
			screenDp = String.valueOf(wdps) + "x" + String.valueOf(hdps);
			screenDiag = String.valueOf(diagonalInches);

		int screenLayout = getResources().getConfiguration().screenLayout;
        // Keeps only the size bits. Any size outside the four cases below leaves "undefined".
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        device_screen = "undefined";
        switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			device_screen="small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			device_screen="normal";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			device_screen="large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		      	device_screen="xlarge";
		      	break;
		}

        new AsyncTask() {
        	@Override
    		public Object doInBackground(Object[] myParams) {
			// All collected screen data, the device id and the encoded credentials travel as GET
			// query parameters.
			final String url = getResources().getString(R.string.api_url) + "user/loginnew/?user_email=" + username + "&user_password=" + password + "&forcelogin=1&device_id=" + androidId + "&ua=" + user_agent + "&app_version=" + ver + "&screen_dpi=" + screenDpi + "&screen_dp=" + screenDp + "&screen_px=" + screenPx + "&screen_diag=" + screenDiag + "&screen_density=" + screenDensity + "&screen_size=" + device_screen;

			String xmlString = "";

			ApiClient apiClient = new ApiClient();
			// Any exception triggers exactly one more fetch; a second failure is not caught here.
			try {
				xmlString = apiClient.fetch(url);
			} catch (Exception e) {
				xmlString = apiClient.fetch(url);
			}

			// credentials and session data are kept out of the log
			Log.e("txmls", getResources().getString(R.string.api_url) + "user/loginnew/");
			Log.e("XML", "response length: " + (xmlString == null ? 0 : xmlString.length()));

			Document docEl = null;
			// A DOMException leaves the document null. sessionKey and avatar then keep their
			// earlier values for onPostExecute to judge.
			try {
				docEl = apiClient.parseXml(xmlString);
			} catch (DOMException e) {
				docEl = null;
			}

			if (docEl != null) {
				NodeList nl = docEl.getElementsByTagName("user");
				// Each "user" element overwrites the same fields, so the last one wins.
				for (int i = 0; i < nl.getLength(); i++) {

					Element e = (Element) NodeListUtil.itemAt(nl, i);

					sessionKey = apiClient.getElementText(e, "user_loggedsession");
 					avatar = apiClient.getElementText(e, "user_avatar");
					apiClient.getElementText(e, "user_status");
					HomeActivity.userIp = apiClient.getElementText(e, "user_ip");
					HomeActivity.userName = apiClient.getElementText(e, "user_name");
					HomeActivity.appVersion = apiClient.getElementText(e, "contact_info");
					loggedip[0] = apiClient.getElementText(e, "user_loggedsession_ip");
						
				}
			}

			return null;
		   }

		   @Override
		   public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A session of "na" or empty means the login failed. The avatar value "alreadylogged"
			// picks the dialog that shows the other session's IP.
			if (sessionKey.equals("na") || sessionKey.isEmpty()) {
				if (avatar.equals("alreadylogged")) {
					// toString on the parsed HTML keeps only the text, with <br> turned into line
					// breaks.
					String message = Html.fromHtml("<font color='#ffffff'><b>" + getResources().getString(R.string.alreadylogged) + "</b><br><br>" + loggedip[0] + "<br><br>" + getResources().getString(R.string.alreadylogged2) + "</font>").toString();
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					dialog.setMessage(message);
					dialog.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_ok) + "</font>"), NoOpClickListener.INSTANCE);
					AlertDialog dlg = dialog.create();
					dlg.show();
					if (Objects.equals(screenType, "phone")) {
						dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}
				}
				else {
					String message = Html.fromHtml("<font color='#ffffff'><b>" + getResources().getString(R.string.err_auth_box_title) + "</b><br><br>" + getResources().getString(R.string.err_auth_user) + "</font>").toString();
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					dialog.setMessage(message);
					dialog.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.generic_ok) + "</font>"), DialogCancelListener.IGNORE);
					AlertDialog dlg = dialog.create();
					dlg.show();
					if (Objects.equals(screenType, "phone")) {
						dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}
				}
				// Restores the login buttons so the user can try again.
				buttonlayout.setVisibility(View.VISIBLE);
				pb.setVisibility(View.INVISIBLE);
			}
			else {
				// On success the credentials and session are saved, and "noautologin" is reset
				// from the "yes" that the logout alert writes.
				SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("Username", usernameInput.getText().toString());
				editor.putString("Password",passwordInput.getText().toString());
				editor.putString("Session", sessionKey);
				editor.putString("noautologin", "nope");
				editor.commit();

				timer.cancel();
				Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
				startActivity(homeIntent);
				finish();
			}
			return;
		   }
		}.execute();
		return;
	}
}
