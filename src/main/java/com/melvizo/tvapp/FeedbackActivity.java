/*
 * Feedback form: it shows the app version text and, on a send click, passes the entered email and
 * message to the feedback endpoint in the background. After the request it shows a thank-you toast
 * and closes. The fetched reply is not examined, so the toast and finish follow any completed
 * request. The send button is disabled at the start of the click, so repeat presses cannot start a
 * second request.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.ViewFocusListener;

import java.util.Locale;

public class FeedbackActivity extends Activity {
    /**
     * emailInput and messageInput are read once per click and become the from and msg query
     * parameters.
     */
    public EditText emailInput, messageInput;
    public TextView infoText;

    public Button sendButton;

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
        setContentView(R.layout.activity_feedback);

        sendButton = (Button) findViewById(R.id.button13);
        emailInput = (EditText) findViewById(R.id.editText4);
        messageInput = (EditText) findViewById(R.id.edit_texto);
        infoText = (TextView) findViewById(R.id.textView57);

        sendButton.setOnFocusChangeListener(new ViewFocusListener(this, 2));
        // Replaces each "|" in HomeActivity.appVersion with the platform line separator, so "a|b"
        // shows as two lines.
        infoText.setText(HomeActivity.appVersion.replace("|", System.getProperty("line.separator")));

    }

    // Method called when user clicks the sending button.
    public void button2Click(View view) {
        // The button is never re-enabled; the activity finishes once the request returns.
        sendButton.setEnabled(false);
        String email = emailInput.getText().toString();
        String message = messageInput.getText().toString();
        Integer app_xmlversion = MainActivity.ver;
        String android_os = System.getProperty("os.version");
        // Build.VERSION.SDK is the API level as a string, for example "30".
        String apilevel = android.os.Build.VERSION.SDK;
        String models = android.os.Build.DEVICE;
        String deviceInfo = android.os.Build.MODEL;
        String productmodels = android.os.Build.PRODUCT;

        String subversion = "app_public/uflix";

        // Device info body; the request below does not send it
        String bodyText = "appversion: " + app_xmlversion + System.getProperty("line.separator");
        bodyText += "appsubversion: " + subversion + System.getProperty("line.separator");
        bodyText += android_os + System.getProperty("line.separator");
        bodyText += apilevel + System.getProperty("line.separator");
        bodyText += models + System.getProperty("line.separator");
        bodyText += deviceInfo + System.getProperty("line.separator");
        bodyText += productmodels + System.getProperty("line.separator");
        bodyText += "------------------------------------" + System.getProperty("line.separator");
        bodyText += "MESSAGE:" + System.getProperty("line.separator");

        new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... objects) {
                ApiClient httpClient = new ApiClient();
                // Build webservice address with parameters
                String serviceUrl = getResources().getString(R.string.api_url);
                // Uri.encode percent-escapes the user text so that spaces or & cannot split the
                // query, for example "a b&c" becomes "a%20b%26c".
                String xmlUrl = serviceUrl + "feedback/?from=" + Uri.encode(email) + "&msg=" + Uri.encode(message);

                // Fetch XML string
                String xml = httpClient.fetch(xmlUrl);
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The application context is used, so the toast stays on screen after the activity
                // finishes.
                Toast.makeText(getApplicationContext(), "Thank you for your feedback", Toast.LENGTH_LONG).show();
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FeedbackActivity.this);
    }
}
