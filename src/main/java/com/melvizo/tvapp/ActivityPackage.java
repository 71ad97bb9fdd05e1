/*
 * Shows the package screen. It reads saved preferences, sets up a tablet or phone layout, then
 * starts two background loads against the API: the account summary and the package listing.
 * loadPreferences fills the static session and the screen and private flags before super.onCreate,
 * so both the layout branch and both request URLs depend on it running first. loadSummary parses
 * the summary XML off the main thread and copies the first entry's balance and allow_tm into the
 * public fields back on the main thread. onResume rereads the preferences and sets the menu
 * button's visibility on tablets.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.uflix.appv2.R;

import app.tv.ui.FocusHighlightListener;
import app.tv.ui.ApiClient;
import app.tv.ui.MainMenuController;
import app.tv.ui.PackageListLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import base.BaseActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityPackage extends BaseActivity {
    /**
     * Set in loadSummary's onPostExecute from the first packages element of the summary response;
     * it keeps its old value, 0 at first, when the response yields no entries.
     */
    public Integer allowTm = 0;
    public Integer balance = 0;

    /**
     * Static, so it is shared by every instance and holds the value from the latest
     * loadPreferences call; it is appended to both request URLs.
     */
    public static String session = "";
    /**
     * Set from the "screen" key that IntroActivity writes; only the exact string "tablet" selects
     * the full-screen landscape path.
     */
    public String screenType = "phone";

    public Boolean privateEnabled = false;

    public GridView gridView;
    public Button menuButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that screenType and session are already set when the
        // layout branch and the URLs below are built.
        loadPreferences();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);

        // The tablet path hides the action bar, goes full screen, follows the landscape sensor and
        // builds the main menu with account info; phones are locked to portrait.
        if(screenType.equals("tablet")){
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            MainMenuController menuController = new MainMenuController(this);
            menuController.bindMenu();
            menuController.loadAccountInfo();
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnFocusChangeListener(new FocusHighlightListener(this, 1));

        menuButton = (Button) findViewById(R.id.btnMenuXxx);

        // Returns at once because the request runs on the thread pool, so balance and allowTm are
        // still at their old values while the listing task below starts.
        loadSummary();

        ArrayList<HashMap<String, String>> packageList = new ArrayList<>();
        String serviceUrl = getResources().getString(R.string.api_url);
        String xmlUrl = serviceUrl + "user/packages/listing/?user_loggedsession=" + session;
        // The session token is left out of the log
        Log.e("xmlurl", serviceUrl + "user/packages/listing/");
        PackageListLoadTask task = new PackageListLoadTask(this, xmlUrl, packageList);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with the summary task instead of
        // queuing behind it on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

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
    public void onResume() {
        super.onResume();

        // Rereads the preferences on every return to this screen, so a private flag saved
        // elsewhere in the meantime takes effect here.
        loadPreferences();
        if(screenType.equals("tablet")) {
            if (!privateEnabled) {
                menuButton.setVisibility(View.GONE);

                // pendingRefresh is a static one-shot flag. It is cleared before the menu is
                // rebuilt, so one request causes one rebuild.
                if (HomeActivity.pendingRefresh) {
                    HomeActivity.pendingRefresh = false;
                    MainMenuController menuController = new MainMenuController(this);
                    menuController.bindMenu();
                }
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void loadPreferences(){
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        privateEnabled = prefs.getBoolean("private_enabled", false);
        screenType = prefs.getString("screen", "phone");
    }

    public final void loadSummary(){
        ArrayList<HashMap<String, String>> packageList = new ArrayList<>();

        // doInBackground runs off the main thread: it fetches, parses and adds one map per
        // packages element. onPostExecute reads the same captured list on the main thread after
        // the background work has finished.
        new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... objects) {
                ApiClient httpClient = new ApiClient();
                // Build webservice address with parameters
                String serviceUrl = getResources().getString(R.string.api_url);
                String xmlUrl = serviceUrl + "user/summary/?user_loggedsession=" + session;

                // Fetch XML string
                String xml = httpClient.fetch(xmlUrl);
                Log.e("summary_XML", xml);

                // Retrieve nodes from parsed XML
                Document doc = null;
                // A DOMException leaves doc null, so no maps are added and onPostExecute returns
                // early.
                try {
                    doc = httpClient.parseXml(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList packages = doc.getElementsByTagName("packages");
                    Element e;

                    for (int i = 0; i < packages.getLength(); i++) {
                        e = (Element) packages.item(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("balance", httpClient.getElementText(e, "balance"));
                        map.put("allow_tm", httpClient.getElementText(e, "allow_tm"));

                        packageList.add(map);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (packageList.isEmpty()) {
                    return;
                }
                String tb = packageList.get(0).get("balance");
                String tm = packageList.get(0).get("allow_tm");
                // Integer.valueOf turns "12" into 12. Text that is null or not a number throws
                // NumberFormatException here on the main thread.
                balance = Integer.valueOf(tb);
                allowTm = Integer.valueOf(tm);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
