/*
 * Builds the server selection screen. When the context is attached, locale, density and width are
 * forced from saved user preferences. onCreate then starts a background download of the server
 * list, parses it as XML and binds it to the list view. The same serverList instance goes to the
 * adapter after loading and to the item click listener right away, so both see the rows filled in
 * doInBackground.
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
import app.tv.ui.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingsTvServer extends Activity {
    /**
     * Session token copied from the "Session" preference on each onCreate, or an empty string when
     * none is stored. It is static so other classes can read it without a reference to this
     * activity.
     */
    public static String session = "";
    public ListView listView;

    @Override
    public void attachBaseContext(Context context) {
        // Must run first, because getSharedPreferences below goes through the base context, which
        // only exists after super.attachBaseContext.
        super.attachBaseContext(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        SharedPreferences preferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languageVal = preferences.getString("languagesaved", "th");
        Locale locale = new Locale(languageVal);
        // These defaults apply when nothing has been saved: density DENSITY_HIGH (240 dpi), width
        // 1280 dp and language "th".
        configuration.densityDpi = preferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        configuration.screenWidthDp = preferences.getInt("screen_width", 1280);
        configuration.locale = locale;
        // The override must be applied here, before any resources are fetched from this activity,
        // or the platform rejects it.
        applyOverrideConfiguration(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        SharedPreferences userInfoPrefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        userInfoPrefs.getString("languagesaved", "th");
        SettingsTvServer.session = userInfoPrefs.getString("Session", "");
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_tv_server);
        this.listView = (ListView) findViewById(R.id.listView);
        ArrayList<HashMap<String, String>> serverList = new ArrayList<>();

        // Loads the server list from the API and fills the list view when done.
        AsyncTask<Void, Void, Void> fetchServersTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voidArr) {
                ApiClient apiClient = new ApiClient();
                // The endpoint is the api_url string resource with "settings/servers_v3.php"
                // appended directly, so the resource must end with a path separator.
                String apiResponse = apiClient.fetch(SettingsTvServer.this.getResources().getString(R.string.api_url) + "settings/servers_v3.php");
                Document xmlDoc = null;
                try {
                    // A parse failure reported as DOMException leaves xmlDoc null, so the list
                    // stays empty instead of the task failing.
                    xmlDoc = apiClient.parseXml(apiResponse);
                } catch (DOMException unused) {
                }
                if (xmlDoc != null) {
                    NodeList ispNodes = xmlDoc.getElementsByTagName("isp");
                    // Each isp element becomes one row, with isp_id under "value" and isp_name
                    // under "public_name"; three isp elements give three rows in document order.
                    for (int i = 0; i < ispNodes.getLength(); i++) {
                        HashMap<String, String> entry = new HashMap<>();
                        Element ispElement = (Element) ispNodes.item(i);
                        entry.put("value", apiClient.getElementText(ispElement, "isp_id"));
                        entry.put("public_name", apiClient.getElementText(ispElement, "isp_name"));
                        serverList.add(entry);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Runs on the main thread after doInBackground returns, so the adapter is only
                // built once every row is in the list.
                ChannelListAdapter channelListAdapter = new ChannelListAdapter(SettingsTvServer.this.getApplicationContext(), serverList, 1);
                SettingsTvServer.this.listView.setAdapter(channelListAdapter);
            }
        };
        fetchServersTask.execute();

        // Attached before loading finishes, but it holds the same list object, so clicks resolve
        // against the rows present at click time.
        this.listView.setOnItemClickListener(new ItemClickListener(this, serverList, 0));
    }
}
