/*
 * Phone-sized settings menu screen. attachBaseContext rebuilds the configuration from the saved
 * language, density and width preferences before any resources load. onCreate then reads the
 * stored session, inflates the menu layout and wires seven text buttons to three listener classes,
 * each given an index of 0, 1 or 2.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.NavClickListener;
import app.tv.ui.SettingsClickListener;
import app.tv.ui.SettingsClickListener2;

import java.util.Locale;

import base.BaseActivity;

public class OtherSetting_Phone extends BaseActivity {

    /**
     * Static, so the session read in onCreate is reachable through the class rather than through
     * one instance; it is empty when no session is saved.
     */
    public static String session = "";
    public TextView accountButton;
    public TextView settingButton;
    public TextView topUpButton;
    public TextView packagesButton;
    public TextView helpButton;
    public TextView logoutButton;
    public TextView editPinButton;
    /**
     * Wrap-content layout params whose end margin is set to 5 in onCreate.
     */
    public LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Copies the incoming configuration so the lines below replace only locale, density and
        // width and leave every other field as it was.
        Configuration override = new Configuration(base.getResources().getConfiguration());
        // When nothing is saved, the defaults are language "th", high density and a 1280dp screen
        // width.
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);

        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = locale;
        // This call must happen in attachBaseContext, before resources are first read, or Android
        // rejects the override.
        applyOverrideConfiguration(override);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        // The value returned here is discarded; only the session is kept from this preference
        // file.
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othersetting_phone);

        accountButton = (TextView) findViewById(R.id.btnAccount);
        settingButton = (TextView) findViewById(R.id.btnSetting);
        editPinButton = (TextView) findViewById(R.id.btnEditPin);
        topUpButton = (TextView) findViewById(R.id.btnTopUp);
        packagesButton = (TextView) findViewById(R.id.btnPackages);
        helpButton = (TextView) findViewById(R.id.btnHelp);
        logoutButton = (TextView) findViewById(R.id.btnLogout);
        buttonParams.setMarginEnd(5);

        // Each listener class receives indices in order. SettingsClickListener2 gets account (0),
        // top-up (1) and logout (2). NavClickListener gets settings (0) and packages (1).
        // SettingsClickListener gets edit PIN (0) and help (1). The listener chooses its action
        // from the index, so changing a number changes what that button does.
        accountButton.setOnClickListener(new SettingsClickListener2(this, 0));
        settingButton.setOnClickListener(new NavClickListener(this, 0));
        editPinButton.setOnClickListener(new SettingsClickListener(this, 0));

        topUpButton.setOnClickListener(new SettingsClickListener2(this, 1));
        packagesButton.setOnClickListener(new NavClickListener(this, 1));
        helpButton.setOnClickListener(new SettingsClickListener(this, 1));

        logoutButton.setOnClickListener(new SettingsClickListener2(this, 2));
    }

}
