/*
 * Submits a coupon code. In mode "c", button2Click appends the typed code and the stored session
 * to the coupon submit URL and hands it to CouponSubmitTask2 on the thread pool. onCreate reads
 * the session from the "ihdfiveUserInfo" preferences, wires the button's focus listener and shows
 * the coupon image only in mode "c". attachBaseContext applies the saved language, density and
 * width.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.CouponSubmitTask2;
import app.tv.ui.FocusHighlightListener2;

import java.util.Locale;

public class AccountPayCoupons extends Activity {
    public static String session = "";
    public ImageView couponImage ;
    public TextView errorView;
    public Button submitButton;
    public EditText codeEdit;

    public void button2Click(View v){
        String mode = getIntent().getStringExtra("mode");
        // Only mode "c" submits; the same intent extra decides in onCreate whether the coupon
        // image is visible.
        if (mode.equals("c")){
            // The code is appended without Uri.encode, so it enters the query exactly as typed.
            String xmlurl = getResources().getString(
                    R.string.api_url) + "user/payment/coupon/submit/?user_loggedsession="+ session +
                    "&code="  + codeEdit.getText().toString();
            // the query carries the session, so only the endpoint is logged
            Log.e("xmlurl", xmlurl.substring(0, xmlurl.indexOf('?')));
            // A one-element array gives the task a slot that it shares with this method.
            final String[] result = new String[1];
            new CouponSubmitTask2(this, xmlurl,result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    public void attachBaseContext(Context Base)
    {
        // super.attachBaseContext runs first because getSharedPreferences delegates to the base
        // context it sets; the defaults are "th", DENSITY_HIGH and 1280.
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
        setContentView(R.layout.activity_account_pay_coupons);

        couponImage = (ImageView) findViewById(R.id.img2);
        errorView  = (TextView) findViewById(R.id.txtErr);
        submitButton     = (Button) findViewById(R.id.button2);
        codeEdit = (EditText) findViewById(R.id.editText5);
        submitButton.setOnFocusChangeListener(new FocusHighlightListener2(this, 0));

        // The mode extra is read again here, apart from the read in button2Click.
        String mode = getIntent().getStringExtra("mode");

        if (mode.equals("c")){
            // In every other mode, the image keeps the visibility set in its layout.
            couponImage.setVisibility(View.VISIBLE);
        }

    }
}
