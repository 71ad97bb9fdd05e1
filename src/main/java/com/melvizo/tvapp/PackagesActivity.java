/*
 * Top-up and packages screen with agent, QR, TM, coupon and package-list sections. onCreate reads
 * the session and screen type from preferences and binds the views. It then starts two background
 * loads on the thread pool: loadSummary fills the points balance and agent contact, and
 * PackageListTask fills the package grid from a listing URL. Glide loads the package QR banner,
 * and eight buttons plus that image are wired to three listener classes that pick their action by
 * index. Both timers are cancelled in onStop.
 */
package com.melvizo.tvapp;

import app.tv.ui.LogHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.PackagesClickListener2;
import app.tv.ui.PackageButtonClickListener;
import app.tv.ui.PackagesClickListener;
import app.tv.ui.PackageListTask;
import app.tv.ui.ApiClient;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import base.BaseActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackagesActivity extends BaseActivity {
    public static final int initialValue = 0;
    public String session = "";
    /**
     * The value "tablet" hides the action bar and switches to full screen; any other value keeps
     * the normal window.
     */
    public String screenType = "phone";
    public Button agentButton;
    public Button qrButton;
    public Button tmButton;
    public Button couponButton;
    public Button packagesButton;
    public Button backButton;
    public ConstraintLayout agentDetailsLayout;
    public ConstraintLayout qrDetailsLayout;
    public ConstraintLayout tmDetailsLayout;
    public ConstraintLayout couponDetailsLayout;
    public ConstraintLayout packageDetailsLayout;
    public GridView packageListView;
    public TextView pointsText;
    public TextView couponResultText;
    public ConstraintLayout columnLeftLayout;
    public ConstraintLayout contentLayout;
    public ImageView packageQrImage;
    public ImageView bannerQrImage;
    public ProgressBar qrLoading;
    public CardView qrContainer;
    public ImageView qrImage;
    /**
     * Set on the UI thread by loadSummary's onPostExecute and stays 0 when no summary arrives.
     */
    public Integer points = 0;
    public String contactDetails = "";
    public TextView agentContactText;
    public Button couponSubmitButton;
    public EditText couponNumberInput;
    public TextView tmResultText;
    public Button tmSubmitButton;
    public EditText tmNumberInput;

    /**
     * Both timers are created once with the activity and cancelled in onStop. A cancelled Timer
     * rejects new tasks, so anything scheduled on it after onStop fails for this instance.
     */
    public Timer refreshTimer = new Timer();
    public Timer listTimer = new Timer();
    public LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        screenType = prefs.getString("screen", "phone");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_packages);

        if (screenType.equals("tablet")) {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        columnLeftLayout = (ConstraintLayout) findViewById(R.id.columnLeft);
        contentLayout = (ConstraintLayout) findViewById(R.id.content);

        agentButton = (Button) findViewById(R.id.btnAgent);
        qrButton = (Button) findViewById(R.id.btnQR);
        tmButton = (Button) findViewById(R.id.btnTM);
        couponButton = (Button) findViewById(R.id.btnCoupon);
        packagesButton = (Button) findViewById(R.id.btnPackages);
        backButton = (Button) findViewById(R.id.btnBack);
        agentDetailsLayout = (ConstraintLayout) findViewById(R.id.detailsAgent);
        qrDetailsLayout = (ConstraintLayout) findViewById(R.id.detailsQR);
        tmDetailsLayout = (ConstraintLayout) findViewById(R.id.detailsTM);
        couponDetailsLayout = (ConstraintLayout) findViewById(R.id.detailsCoupon);
        packageDetailsLayout = (ConstraintLayout) findViewById(R.id.detailsPackage);
        packageListView = (GridView) findViewById(R.id.packageList);
        pointsText = (TextView) findViewById(R.id.pointsPackage);
        couponNumberInput = (EditText) findViewById(R.id.numberCoupon);
        couponResultText = (TextView) findViewById(R.id.resultCoupon);
        couponSubmitButton = (Button) findViewById(R.id.submitCoupon);

        tmNumberInput = (EditText) findViewById(R.id.numberTM);
        tmResultText = (TextView) findViewById(R.id.resultTM);
        tmSubmitButton = (Button) findViewById(R.id.submitTM);

        agentContactText = (TextView) findViewById(R.id.contactAgent);
        packageQrImage = (ImageView) findViewById(R.id.packageQR);
        bannerQrImage = (ImageView) findViewById(R.id.bannerQR);
        qrLoading = (ProgressBar) findViewById(R.id.loadingQR);
        qrContainer = (CardView) findViewById(R.id.containerQR);
        qrImage = (ImageView) findViewById(R.id.imageQR);
        buttonParams.setMarginEnd(5);

        // Gives the agent button focus first, so key navigation starts from it.
        agentButton.requestFocus();

        loadSummary();
        final ArrayList<HashMap<String, String>> packages = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // LogHelper fills the builder from the api_url resource and the listing path, and the
        // session is appended last.
        LogHelper.appendResourceString(this, R.string.api_url, builder, "user/packages/listing/?user_loggedsession=");
        final String urlString = builder.append(session).toString();
        // the session token is kept out of the log
        Log.d("xmlurl", urlString.substring(0, urlString.length() - session.length()));
        // The task gets the shared packages list and runs on the thread pool, so it proceeds
        // alongside loadSummary instead of waiting for it.
        new PackageListTask(this, urlString, packages).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

        // Uses the application context, so the request follows the app's lifetime rather than this
        // activity's. DiskCacheStrategy.ALL keeps both the source and resized images in the disk
        // cache. The placeholder shows until the image arrives.
        Glide.with(getApplicationContext())
                .load(getString(R.string.image_url) + "packages/v3/ALL_T.png")
                .placeholder(R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(packageQrImage);

        // PackageButtonClickListener gets agent (0), coupon (1) and the QR image (2).
        // PackagesClickListener2 gets QR (0), packages (1) and coupon submit (2).
        // PackagesClickListener gets TM (0), back (1) and TM submit (2). The index decides the
        // action.
        agentButton.setOnClickListener(new PackageButtonClickListener(this, 0));
        qrButton.setOnClickListener(new PackagesClickListener2(this, 0));
        tmButton.setOnClickListener(new PackagesClickListener(this, 0));

        couponButton.setOnClickListener(new PackageButtonClickListener(this, 1));
        packagesButton.setOnClickListener(new PackagesClickListener2(this, 1));
        backButton.setOnClickListener(new PackagesClickListener(this, 1));
        packageQrImage.setOnClickListener(new PackageButtonClickListener(this, 2));

        couponSubmitButton.setOnClickListener(new PackagesClickListener2(this, 2));
        tmSubmitButton.setOnClickListener(new PackagesClickListener(this, 2));
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration override = new Configuration(base.getResources().getConfiguration());
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = locale;
        applyOverrideConfiguration(override);
    }

    @Override
    public void onStop() {
        listTimer.cancel();
        refreshTimer.cancel();
        super.onStop();
    }

    /**
     * Fetches the summary XML off the main thread and collects the balance and contact text of
     * each packages element into summarydata. The views are touched only in onPostExecute, which
     * runs on the UI thread, and only the first collected entry is shown.
     */
    public final void loadSummary() {

        final ArrayList<HashMap<String, String>> summarydata = new ArrayList<HashMap<String, String>>();

        new AsyncTask() {

            @Override
            public Object doInBackground(Object[] params) {

                ApiClient client = new ApiClient();

                StringBuilder builder = new StringBuilder();
                LogHelper.appendResourceString(PackagesActivity.this, R.string.api_url, builder, "user/summary/?user_loggedsession=");
                String urlString = builder.append(session).toString();
                String xml = client.fetch(urlString);
                Log.e("summary_XML", String.valueOf(xml));
                Document doc = null;

                // A DOMException leaves doc null, so no entries are added and onPostExecute
                // returns before touching any view.
                try {
                    doc = client.parseXml(xml);
                } catch (DOMException e1) {
                }

                if (doc != null) {

                    Element e2;
                    NodeList nl ;

                    // Each packages element adds one map; when there are several, only the first
                    // is displayed.
                    nl = doc.getElementsByTagName("packages");
                    for (int i = 0; i < nl.getLength(); i++) {
                        e2 = (Element) nl.item(i);
                        HashMap<String, String> summary = new HashMap<String, String>();
                        summary.put("balance", client.getElementText(e2, "balance"));
                        summary.put("contact_details", client.getElementText(e2, "contact_details"));
                        summarydata.add(summary);

                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // nothing to show when the summary could not be loaded
                if (summarydata.isEmpty()) {
                    return;
                }
                String points = summarydata.get(0).get("balance");
                String contact = summarydata.get(0).get("contact_details");

                // The balance text is parsed as an integer. For example, "150" becomes 150 and is
                // shown as "Your points balance: 150".
                PackagesActivity.this.points = Integer.valueOf(points);
                contactDetails = contact;
                pointsText.setText(new StringBuilder().append("Your points balance: ").append(PackagesActivity.this.points).toString());
                agentContactText.setText(contactDetails);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
