/*
 * Phone payment screen offering three methods as image buttons, each with its own detail layout.
 * onCreate reads the session into a static field, goes full screen and finds the views. It then
 * starts UserSummaryTask and reads the package code and price from the launching Intent. The three
 * method buttons get listeners with argument 0, and the two submit buttons share those listener
 * classes with argument 1. onBackPressed closes the screen only when all three method buttons are
 * showing. Otherwise it brings the list of buttons back and hides every detail layout.
 */
package com.melvizo.tvapp;

import android.annotation.SuppressLint;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.PayClickListener;
import app.tv.ui.PaymentClickListener;
import app.tv.ui.ResumeClickListener;
import app.tv.ui.UserSummaryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ActivityPay_phone extends Activity {
    public ImageButton payCardButton, payTmButton, payQrButton;
    public LinearLayout cardDetailLayout, tmDetailLayout, qrDetailLayout;
    public Button cardSubmitButton, tmSubmitButton;
    public EditText cardInput, tmInput;
    public TextView cardErrorText, tmErrorText, qrErrorText;

    public ImageView qrImage;

    /**
     * Taken from the PACKAGE_CODE extra; getStringExtra gives null when the launching Intent lacks
     * it.
     */
    public String packageCode = "";

    /**
     * Static, so it is shared by every instance and replaced on each onCreate.
     */
    public static String session = "";

    public ProgressBar progressBar;

    @Override
    @SuppressLint("MissingInflatedId")
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so session is set before anything on this screen uses it.
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        String screenType = prefs.getString("screen", "phone");
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; once content is added, the
        // platform throws on it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.payphone);

        payCardButton = (ImageButton) findViewById(R.id.lnPayC);
        payTmButton = (ImageButton) findViewById(R.id.lnPayTm);
        payQrButton = (ImageButton) findViewById(R.id.lnPayQR);

        cardDetailLayout = (LinearLayout) findViewById(R.id.detailPayC);
        tmDetailLayout = (LinearLayout) findViewById(R.id.detailPayTm);
        qrDetailLayout = (LinearLayout) findViewById(R.id.detailPayQR);

        cardSubmitButton = (Button) findViewById(R.id.buttonC);
        cardInput = (EditText) findViewById(R.id.editTextPayC);
        cardErrorText = (TextView) findViewById(R.id.txtErrC);

        tmInput = (EditText) findViewById(R.id.editTextTm);
        tmSubmitButton = (Button) findViewById(R.id.buttonTm);
        tmErrorText = (TextView) findViewById(R.id.txtErrTm);

        progressBar = (ProgressBar) findViewById(R.id.loader);
        qrErrorText = (TextView) findViewById(R.id.txtErrQr);

        ImageView no1_a = (ImageView) findViewById(R.id.img_tm);
        ImageView no2_a = (ImageView) findViewById(R.id.img_coupon);
        qrImage = (ImageView) findViewById(R.id.img_qr);
        progressBar = (ProgressBar) findViewById(R.id.loader);

        ArrayList<HashMap<String, String>> packageList = new ArrayList<>();

        // Receives the activity and an empty list before the click listeners are attached; the
        // task runs on the thread pool, so it may finish after them.
        UserSummaryTask userSummaryTask = new UserSummaryTask(ActivityPay_phone.this, packageList);
        userSummaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ActivityPay_phone.this);

        packageCode = getIntent().getStringExtra("PACKAGE_CODE");
        // Defaults to 0 when the Intent has no PACKAGE_PRICE extra.
        int packagePrice = getIntent().getIntExtra("PACKAGE_PRICE", 0);
        payCardButton.setOnClickListener(new PaymentClickListener(this, 0));
        payTmButton.setOnClickListener(new PayClickListener(this, 0));
        payQrButton.setOnClickListener(new ResumeClickListener(this, 0));

        // The card method button and the card submit button use the same listener class with
        // different arguments, and so do the two tm buttons.
        cardSubmitButton.setOnClickListener(new PaymentClickListener(this, 1));
        tmSubmitButton.setOnClickListener(new PayClickListener(this, 1));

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
    public void onBackPressed() {
        // A button counts as showing unless it is GONE, so INVISIBLE still counts. If any one of
        // the three is GONE, Back restores all three and hides all three detail layouts instead of
        // finishing.
        if (payCardButton.getVisibility() != View.GONE &&
                payTmButton.getVisibility() != View.GONE && payQrButton.getVisibility() != View.GONE) {
            finish();
        } else {
            payCardButton.setVisibility(View.VISIBLE);
            payTmButton.setVisibility(View.VISIBLE);
            payQrButton.setVisibility(View.VISIBLE);
            tmDetailLayout.setVisibility(View.GONE);
            cardDetailLayout.setVisibility(View.GONE);
            qrDetailLayout.setVisibility(View.GONE);

        }

    }
}
