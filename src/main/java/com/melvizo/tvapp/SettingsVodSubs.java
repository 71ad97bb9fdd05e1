/*
 * Offers a fixed two-choice subtitle language list (Thai, English), using the same
 * preference-driven locale and density override as the other settings screens. Each row is a map
 * whose "value" and "public_name" match. That list goes to both ChannelListAdapter and
 * ListItemClickListener2, so a clicked position indexes the same row that is shown.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.uflix.appv2.R;

import app.tv.ui.ChannelListAdapter;
import app.tv.ui.ListItemClickListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingsVodSubs extends Activity {
    public static String session = "";
    public ListView listView;

    @Override
    public void attachBaseContext(Context context) {
        // Super must run before preferences are read, since getSharedPreferences delegates to the
        // newly attached base context.
        super.attachBaseContext(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languageVal = preferences.getString("languagesaved", "th");
        // Without a saved "languagesaved" entry the locale falls back to "th"; density and width
        // fall back to DENSITY_HIGH and 1280 dp.
        Locale locale = new Locale(languageVal);
        configuration.densityDpi = preferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);
        configuration.locale = locale;
        applyOverrideConfiguration(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        SharedPreferences userInfoPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        userInfoPrefs.getString("languagesaved", "th");
        SettingsVodSubs.session = userInfoPrefs.getString("Session", "");
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_vod_audio);
        this.listView = (ListView) findViewById(R.id.listView);
        ArrayList<HashMap<String, String>> subtitleList = new ArrayList<>();
        // Position 0 is Thai and position 1 is English; inserting a row shifts what each click
        // position selects.
        HashMap<String, String> entry = new HashMap<>();
        entry.put("value", "Thai");
        entry.put("public_name", "Thai");
        subtitleList.add(entry);
        entry = new HashMap<>();
        entry.put("value", "English");
        entry.put("public_name", "English");
        subtitleList.add(entry);
        ChannelListAdapter channelListAdapter = new ChannelListAdapter(getApplicationContext(), subtitleList, 1);
        this.listView.setAdapter(channelListAdapter);
        this.listView.setOnItemClickListener(new ListItemClickListener2(this, subtitleList, 5));
    }
}
