/*
 * Password reset form: on submit it collects the username and contact text, hides any earlier
 * error, and runs PasswordResetTask on the thread pool with those values and a one-slot results
 * array. attachBaseContext applies the saved language, density and width before the layout
 * inflates.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.FocusHighlightListener2;
import app.tv.ui.PasswordResetTask;

import java.util.Locale;

public class ForgetPassActivity extends Activity {
    public Button submitButton;
    public EditText usernameInput;
    public EditText contactInput;
    public TextView errorText;
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale myLocale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = myLocale;
        applyOverrideConfiguration(override);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);

        usernameInput = (EditText) findViewById(R.id.editText6);
        contactInput = (EditText) findViewById(R.id.editText7);
        submitButton = (Button) findViewById(R.id.button2);
        errorText = (TextView) findViewById(R.id.txtErr);
        // The button's focus changes go to FocusHighlightListener2 with argument 2.
        submitButton.setOnFocusChangeListener(new FocusHighlightListener2(this, 2));
    }

    // Method called when user clicks the submit button
    public void button2Click(View view) {
        String username = usernameInput.getText().toString();
        String contact = contactInput.getText().toString();

        // Clears the error left by an earlier attempt before the new request starts.
        errorText.setVisibility(TextView.GONE);

        // A fresh single-slot array is made for each click, so separate attempts do not share it.
        String[] results = new String[1];

        PasswordResetTask resetTask = new PasswordResetTask(this, username, contact, results);
        // The task gets the activity, both inputs and the array; the click returns at once.
        resetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ForgetPassActivity.this);
    }
}
