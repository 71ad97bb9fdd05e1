/*
 * Shows the account screen, loads the user's details through AccountLoadTask and saves edits
 * through a background request to the user/saveaccount endpoint. The login session comes from the
 * "ihdfiveUserInfo" preferences and is stored in a static field, which saveAccount's request
 * reads. saveAccount fetches an XML reply on a pool thread and collects each "data" element into a
 * map. Back on the main thread, it logs the user out on "session failed" or shows result and
 * message in the error view, green for "success" and red otherwise. attachBaseContext and onStart
 * adjust the configuration and the window size.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.AccountLoadTask;
import app.tv.ui.ApiClient;
import app.tv.ui.ClickHandler;
import app.tv.ui.LogoutTask2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountActivity extends Activity {
    /**
     * Set in onCreate; saveAccount's reply handler uses it as the context for the MainActivity
     * intent and the toast.
     */
    public static Activity activeInstance = null;
    public static String session = "";
    public EditText confirmPassEdit;
    public EditText oldPassEdit;
    public String username = "";
    public String phoneNumber = "";
    public String emailAddress = "";
    /**
     * Written in doInBackground on the pool thread and read in onPostExecute, which AsyncTask runs
     * only after doInBackground has returned.
     */
    public String response;
    public EditText emailEdit;
    public EditText newPassEdit;
    public TextView errorView;
    public Button submitButton;
    public TextView nameView;
    public TextView phoneView;

    public void onCreate(Bundle savedInstanceState){

        SharedPreferences logininfo = getSharedPreferences(
                "ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languagesaved = logininfo.getString("languagesaved", "th");
        // Re-read on each onCreate; because it is static, the value is shared by every instance of
        // this class.
        session = logininfo.getString("Session", "");

        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_account);

        nameView  = (TextView) findViewById(R.id.editTextName);
        phoneView = (TextView) findViewById(R.id.editTextPhone);
        emailEdit = (EditText) findViewById(R.id.editTextEmail);
        oldPassEdit     = (EditText)findViewById(R.id.editOldPass);
        newPassEdit = (EditText)findViewById(R.id.editNewPass);
        confirmPassEdit = (EditText)findViewById(R.id.editConPass);

        submitButton     = (Button) findViewById(R.id.btnSubmit);
        errorView  = (TextView) findViewById(R.id.txterr);

        final AccountActivity me = this;
        activeInstance = this;


        final ArrayList<HashMap<String, String>> accounts = new ArrayList<>();

        // The empty list and this activity go to AccountLoadTask, which runs on the thread pool
        // rather than the serial executor.
        new AccountLoadTask(me, accounts).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        submitButton.setOnClickListener(new ClickHandler(me, 0));

    }

    /**
     * The parameters are final because the anonymous task reads them from its background thread.
     */
    public final void saveAccount(final String phone, final String email, final String old_pass, final String new_pass, final String confirm_pass)
    {
        final ArrayList<HashMap<String, String>> accounts = new ArrayList<>();

        new AsyncTask() {
            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // a non-XML reply such as "session failed" leaves the list empty
                HashMap<String, String> first = accounts.isEmpty() ? new HashMap<String, String>() : accounts.get(0);
                String result = first.get("result");
                String message = first.get("message");
                // The raw reply string, not the parsed list, decides this case. A reply of exactly
                // "session failed" starts logout, opens MainActivity, and finishes both this
                // activity and the one held in HomeActivity.currentActivity.
                if("session failed".equals(response))
                {
                    new LogoutTask2(AccountActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AccountActivity.this);
                    Intent mainActivity = new Intent(activeInstance, MainActivity.class);
                    activeInstance.startActivity(mainActivity);
                    Toast.makeText(activeInstance, "Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                    finish();
                    HomeActivity.currentActivity.finish();
                } else {
                    // Calling equals on the literal keeps a null result, which an empty list
                    // produces, from throwing.
                    if ("success".equals(result)) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setTextColor(Color.parseColor("#35B640"));
                        errorView.setText(result + " , " + message);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setTextColor(Color.parseColor("#EC2810"));
                        errorView.setText(result + " , " + message);
                    }
                }
                // Runs after both branches, including the logout one; with an empty list, result
                // and message are null and the text reads "null , null".
                errorView.setText(result+ " , " + message);
            }

            @Override
            public Object doInBackground(Object[] params) {
                ApiClient con = new ApiClient();
                // Each form value goes through Uri.encode, so for example "a+b@c" becomes
                // "a%2Bb%40c"; the session is appended as stored.
                response = con.fetch(getResources().getString(
                        R.string.api_url)+ "user/saveaccount/?user_loggedsession="+ session+"&phone="+Uri.encode(phone)+"&email="+Uri.encode(email)+"&old_pass="+Uri.encode(old_pass)+"&new_pass="+Uri.encode(new_pass)+"&new_pass_confirm="+Uri.encode(confirm_pass));
                Log.e("XML",response);
                Document doc = null;
                try {
                    doc = con.parseXml(response);
                } catch (DOMException e) {
                    // an unparsable response is treated as no data
                }
                NodeList nodelist;
                Element element;
                if (doc != null) {
                    // Every "data" element becomes one map of result, message and debug, but
                    // onPostExecute reads only the first map.
                    nodelist = doc.getElementsByTagName("data");
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        element = (Element) nodelist.item(i);
                        HashMap<String, String> accountlist = new HashMap<>();
                        accountlist.put("result", con.getElementText(element,"result"));
                        accountlist.put("message", con.getElementText(element,"message"));
                        accountlist.put("debug", con.getElementText(element,"debug"));
                        accounts.add(accountlist);
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * super.attachBaseContext must run first, because getSharedPreferences delegates to the base
     * context it sets. When nothing is saved, the screen uses language "th", DENSITY_HIGH (240
     * dpi) and a width of 1280 dp.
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

    /**
     * Runs on every start; it makes the window as wide as its parent and lets its height follow
     * the content.
     */
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
