/*
 * Lists the VOD quality options offered by the API and hands item clicks to
 * ListItemClickListener2. attachBaseContext applies the saved language, density and screen width
 * before resources are loaded. onCreate reads the session into a static field, then an AsyncTask
 * parses each quality element into a map in the background and binds a ChannelListAdapter on the
 * UI thread.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.ChannelListAdapter;
import app.tv.ui.ListItemClickListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ettingsVodQuality extends Activity {
    /**
     * Static, so it holds the session last read by any instance; set from the "Session" preference
     * in onCreate.
     */
    public static String session = "";
    public ListView listView;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        // Works here because super.attachBaseContext has already set the base context. Without
        // saved values the defaults are the "th" locale, high density and a 1280 dp width.
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        Locale locale = new Locale(prefs.getString("languagesaved", "th"));
        override.densityDpi = prefs.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        override.screenWidthDp = prefs.getInt("screen_width", 1280);
        override.locale = locale;
        // Has to run here, before getResources is first called; Android throws
        // IllegalStateException for an override applied later.
        applyOverrideConfiguration(override);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ettings_vod_quality);
        listView = (ListView) findViewById(R.id.listView);

        // One list object is shared by the background task, the adapter and the click listener, so
        // all three see the same options.
        ArrayList qualityList = new ArrayList<>();

        new AsyncTask() {
            @Override
            public Object doInBackground(Object... f) {
                ApiClient http = new ApiClient();
                String xml = http.fetch(getResources().getString(R.string.api_url) + "settings/quality_vod.php");
                Document rootElement = null;
                // A DOMException leaves rootElement null and the list empty, so the adapter shows
                // no rows.
                try {
                    rootElement = http.parseXml(xml);
                } catch (DOMException e) {
                }
                if (rootElement != null) {
                    NodeList qualityNodes = rootElement.getElementsByTagName("quality");
                    for (int i = 0; i < qualityNodes.getLength(); i++) {
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        Element e = (Element) qualityNodes.item(i);
                        // Each option becomes a map with quality_value under "value" and
                        // quality_name under "public_name".
                        map2.put("value", http.getElementText(e, "quality_value"));
                        map2.put("public_name", http.getElementText(e, "quality_name"));

                        qualityList.add(map2);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object str) {
                super.onPostExecute(str);
                // Runs on the UI thread after parsing, so the adapter is created over the already
                // filled list.
                ChannelListAdapter adapter = new ChannelListAdapter(getApplicationContext(), qualityList, 1);
                listView.setAdapter(adapter);

            }
        }.execute(new Object[0]);


        // Attached immediately; the listener keeps the list reference, which the task fills later.
        listView.setOnItemClickListener(new ListItemClickListener2(this, qualityList, 7));

    }
}
