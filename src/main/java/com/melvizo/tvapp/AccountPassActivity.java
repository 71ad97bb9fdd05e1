/*
 * Changes the user's password. When the new and confirm fields match, button2Click builds a
 * change-password URL with the stored session and hands it to ChangePasswordTask on the thread
 * pool; otherwise it shows "pass_not_match". onCreate reads the session from the "ihdfiveUserInfo"
 * preferences, and attachBaseContext applies the saved language, density and width.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.ChangePasswordTask;

import java.util.Locale;

public class AccountPassActivity extends Activity {
    public static String session = "";
    public EditText confirmPassEdit;
    public EditText oldPassEdit;
    public EditText newPassEdit;
    public TextView errorView;
    public Button submitButton;

    public void button2Click(View v){
        // Hides any earlier error before the new check.
        errorView.setVisibility(View.INVISIBLE);
        // The match is exact, so "abc" and "abc " differ by the trailing space; that case shows
        // the error instead of sending a request.
        if(newPassEdit.getText().toString().equals(confirmPassEdit.getText().toString())) {
            // Both passwords go through Uri.encode, so characters such as & or = cannot split the
            // query; the session is appended unencoded.
            String xmlurl = getResources().getString(
                    R.string.api_url) + "new/user/changepass/?user_loggedsession="+ session +"&oldpassword="  + Uri.encode(oldPassEdit.getText().toString()) +"&newpassword=" + Uri.encode(newPassEdit.getText().toString());
            // the query carries credentials, so only the endpoint is logged
            Log.e("xmlurl", xmlurl.substring(0, xmlurl.indexOf('?')));
            // A one-element array gives the task a slot that it shares with this method.
            final String[] result = new String[1];
            new ChangePasswordTask(this, xmlurl, result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }else{
            // This is a literal string, not a string resource, so the locale override does not
            // change it.
            errorView.setText("pass_not_match");
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * super.attachBaseContext runs first so the preferences can be read; then language, density
     * and width are applied, with defaults "th", DENSITY_HIGH and 1280.
     */
    public void attachBaseContext(Context Base)
    {
        super.attachBaseContext(Base);
        Configuration  overrideConfiguration = new Configuration(Base.getResources().getConfiguration());
        SharedPreferences logininfo = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale locale = new Locale(logininfo.getString("languagesaved","th"));
        int screen_scale = logininfo.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        int screen_width = logininfo.getInt("screen_width", 1280);
        overrideConfiguration.densityDpi = screen_scale;
        overrideConfiguration.screenWidthDp = screen_width;
        overrideConfiguration.locale = locale;
        applyOverrideConfiguration(overrideConfiguration);
    }

    public void onCreate(Bundle savedInstanceState){

        SharedPreferences logininfo = getSharedPreferences(
                "ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languagesaved = logininfo.getString(
                "languagesaved", "th");
        session = logininfo.getString("Session",
                "");

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_account_pass);

        oldPassEdit     = (EditText)findViewById(R.id.txtPass1);
        newPassEdit     = (EditText)findViewById(R.id.txtPass2);
        confirmPassEdit = (EditText)findViewById(R.id.txtPass3);
        errorView  = (TextView) findViewById(R.id.txtErr);
        submitButton     = (Button) findViewById(R.id.button2);
        // A focused button shows at full opacity on the accent colour; losing focus drops it to a
        // dark background at 0.6 opacity.
        submitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    submitButton.setAlpha(1.0f);
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    submitButton.setAlpha(0.6f);
                }

            }
        });

    }
}
