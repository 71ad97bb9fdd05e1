/*
 * Collects the registration fields and hands them to RegisterTask on a background thread pool.
 * attachBaseContext applies the saved language, density and screen width before any resources
 * load, and onCreate binds the input fields that button2Click later reads, so the click must come
 * after onCreate.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.RegisterTask;

import java.util.Locale;

public class RegisterActivity extends Activity {

	public EditText userid;
	public EditText password, confirmpassword,email,phone;
	public TextView txtErr;

	
	public void button2Click(View v) {

		String userIdval 	= userid.getText().toString();
		String passval 		= password.getText().toString();
		String confirmval 	= confirmpassword.getText().toString();
		String emailval 	= email.getText().toString();
		String phoneval 	= phone.getText().toString();

		// Hides the error line from any earlier attempt before the new request starts.
		txtErr.setVisibility(View.GONE);
		// A one-element array gives the task a slot it can fill, which a plain String argument
		// could not.
		String responseCode[] = new String[1];

		// THREAD_POOL_EXECUTOR lets this run alongside other tasks instead of queuing behind the
		// default serial executor.
		new RegisterTask(this,userIdval,passval,confirmval,phoneval,emailval,responseCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		
   } // close click


	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Works on a copy so the base context's own configuration is not changed.
		Configuration overrideConfiguration = new Configuration(base.getResources().getConfiguration());

		// Reading preferences here works only because super.attachBaseContext has already set the
		// base context.
		SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", Activity.MODE_PRIVATE);
		String langSet 			= prefs.getString("languagesaved", "th");
		Locale defaultLocale 	= new Locale(langSet);
		// Falls back to high density (240 dpi) and a width of 1280 dp when nothing has been saved.
		int screen_scale 		= prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
		int screen_width 		= prefs.getInt("screen_width", 1280);

		overrideConfiguration.densityDpi = screen_scale;
		overrideConfiguration.screenWidthDp = screen_width;

		overrideConfiguration.locale = defaultLocale;
		// Has to happen before resources are first used, which attachBaseContext, running before
		// onCreate, guarantees.
		applyOverrideConfiguration(overrideConfiguration);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_register);

		final Button button2 = (Button) findViewById(R.id.button2);
		userid 	= (EditText) findViewById(R.id.editText9);
		password = (EditText) findViewById(R.id.editText10);
		confirmpassword = (EditText) findViewById(R.id.editText11);
		email = (EditText) findViewById(R.id.editText12);
		phone = (EditText) findViewById(R.id.editText13);

		txtErr = (TextView) findViewById(R.id.txtErr);
		
	}

	
}
