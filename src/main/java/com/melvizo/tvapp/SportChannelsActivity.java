/*
 * Lets the user pick one of two channels for a sports match. The intent supplies both channel
 * icons, both channel URLs and the match title. With the external player preference on, a click
 * passes the URL to playChannel, which runs ChannelPlayTask. Otherwise the click opens the
 * built-in player activity with the URL and icon and closes this screen. Session, private mode and
 * external player preferences are read once in onCreate, before the layout is set.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.uflix.appv2.R;

import app.tv.ui.ChannelPlayTask;
import app.tv.ui.ImageLoader;

import java.util.Locale;

public class SportChannelsActivity extends Activity {
    /**
     * Session token read from the "Session" preference in onCreate; it is static so other classes
     * can read it.
     */
    public static String session;
    public Boolean extPlayer = false;
    public Boolean isPrivate = false;
    public static native String getNativeKey();

    static {
        // Loads the native "keys" library on class initialization so getNativeKey can link to it.
        System.loadLibrary("keys");
        session = "";
    }

    public ImageLoader iconImgLoader1;
    public ImageLoader iconImgLoader2;
    public ImageButton imgBtn;
    public ImageButton imgBtn2;
    public String channelIcon1;
    public String channelIcon2;

    @Override
    public void onCreate(Bundle bundle) {
        // These values are read only here, so preference changes made while this activity is alive
        // are not seen until it is created again.
        SharedPreferences userInfoPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        userInfoPrefs.getString("languagesaved", "th");
        SportChannelsActivity.session = userInfoPrefs.getString("Session", "");
        this.isPrivate = userInfoPrefs.getBoolean("private_enabled", false);
        userInfoPrefs.getBoolean("classichome", false);
        this.extPlayer = userInfoPrefs.getBoolean("extplayer", false);
        super.onCreate(bundle);
        setContentView(R.layout.activity_sport_channels);
        this.imgBtn = findViewById(R.id.imageButton);
        this.imgBtn2 = findViewById(R.id.imageButton2);
        FrameLayout frmlay1 = findViewById(R.id.channel1);
        FrameLayout frmlay2 = findViewById(R.id.channel2);

        // Each icon uses its own loader; a missing CHANNELICON1 or CHANNELICON2 extra passes null
        // to displayImage.
        this.iconImgLoader1 = new ImageLoader(this);
        this.channelIcon1 = getIntent().getStringExtra("CHANNELICON1");
        this.iconImgLoader1.displayImage(this.channelIcon1, this.imgBtn);

        this.iconImgLoader2 = new ImageLoader(this);
        this.channelIcon2 = getIntent().getStringExtra("CHANNELICON2");
        this.iconImgLoader2.displayImage(this.channelIcon2, this.imgBtn2);
    }

    /**
     * Records the URL as HomeActivity.lastChannel before any check, so it is stored even when the
     * PIN screen stops playback.
     */
    public final void playChannel(String chnUrl, String chnName) {
        // One-element array handed to ChannelPlayTask, starting as an empty string.
        String[] urlHolder = new String[]{""};
        HomeActivity.lastChannel = chnUrl;
        AsyncTask startPlayTask = new ChannelPlayTask(this, chnUrl, urlHolder, chnName);

        // Adult channels need private mode enabled, otherwise the PIN screen is shown.
        if (chnUrl.contains("xxx-")) {
            if (!this.isPrivate) {
                Intent intent = new Intent(this, PinActivity.class);
                intent.putExtra("from", "tv");
                startActivity(intent);
                return;
            }
            // Both branches run the task on the thread pool executor with this activity as its
            // parameter; only an adult URL with private mode off returns early.
            startPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        } else {
            startPlayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        SharedPreferences preferences = this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languageVal = preferences.getString("languagesaved", "th");
        Locale locale = new Locale(languageVal);
        configuration.densityDpi = preferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);
        configuration.locale = locale;
        // Applied during attach so the saved language, density and width govern every resource
        // this activity loads.
        this.applyOverrideConfiguration(configuration);
    }

    /**
     * Takes a View so it can serve as a click handler, and plays the first channel of the match
     * using the match_channel1 and match_title extras.
     */
    public void click1(View view) {
        String chnUrl = getIntent().getStringExtra("match_channel1");
        String chnName = getIntent().getStringExtra("match_title");

        // With the external player on, playback goes through playChannel; otherwise the URL goes
        // straight to the built-in player.
        if (this.extPlayer) {
            playChannel(chnUrl, chnName);
        } else {
            Intent intent = new Intent(this.getApplicationContext(), TvExoPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", chnUrl);
            intent.putExtra("LASTCHANNELICON", this.channelIcon1);
            startActivity(intent);
            // Finishing removes this chooser from the back stack, so leaving the player returns to
            // the screen before it.
            finish();
        }
    }

    /**
     * Works like click1 but uses match_channel2 and the second icon.
     */
    public void click2(View view) {
        String chnUrl = getIntent().getStringExtra("match_channel2");
        String chnName = getIntent().getStringExtra("match_title");

        if (this.extPlayer) {
            playChannel(chnUrl, chnName);
        } else {
            Intent intent = new Intent(this.getApplicationContext(), TvExoPlayerActivityNative.class);
            intent.putExtra("LASTCHANNEL", chnUrl);
            intent.putExtra("LASTCHANNELICON", this.channelIcon2);
            startActivity(intent);
            finish();
        }
    }
}
