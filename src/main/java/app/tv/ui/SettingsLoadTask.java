/*
 * Reads the user's playback settings from the settings endpoint into HomeActivity's static fields,
 * then writes them into the settings screen's button labels. load and show are static and take a
 * Context and views, so other screens can call them too. Here doInBackground calls load on the
 * worker, and onPostExecute calls show plus the overlay delay text on the UI thread. show must run
 * after load, because it reads the statics that load writes.
 */
package app.tv.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.SettingsActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingsLoadTask extends AsyncTask {
    public final SettingsActivity activity;
    /**
     * This receives one empty map per result element, so only its size says how many arrived.
     */
    public final ArrayList results;

    public SettingsLoadTask(SettingsActivity activity, ArrayList results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The static language and session of SettingsActivity are read when the task runs, not
        // when it is built.
        load(activity, SettingsActivity.language, SettingsActivity.session, results);
        return null;
    }

    /** Reads the user's settings into HomeActivity's fields (also for OtherSetting's UserListTask). */
    public static void load(Context context, String language, String session, ArrayList results) {
        ApiClient client = new ApiClient();
        String url = context.getResources().getString(R.string.api_url) + "settings/?lang=" + language + "&user_loggedsession=" + session;
        String xml = client.fetch(url);
        // The URL is rebuilt for the log with *** in place of the session.
        Log.e("XMLURL", context.getResources().getString(R.string.api_url) + "settings/?lang=" + language + "&user_loggedsession=***");
        Log.e("XML", xml);
        Document document = null;
        try { document = client.parseXml(xml); } catch (DOMException ignored) { }
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("result");
            for (int i = 0; i < nodes.getLength(); i++) {
                HashMap map = new HashMap();
                Element element = (Element) nodes.item(i);
                // With several result elements, each overwrites the same statics, so the last
                // one's values remain.
                HomeActivity.tvServer = client.getElementText(element, "v3_server");
                HomeActivity.tvQuality = client.getElementText(element, "v3_res");
                HomeActivity.vodServer = client.getElementText(element, "vod_server");
                HomeActivity.vodQuality = client.getElementText(element, "vod_default_res");
                HomeActivity.vodAudio = client.getElementText(element, "vod_default_audio");
                HomeActivity.vodSubs = client.getElementText(element, "vod_default_subs");
                // The map stays empty and serves only as a count of result elements.
                results.add(map);
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        show(activity, activity.tvResButton, activity.tvServerButton, activity.vodResButton, activity.vodServerButton, activity.vodAudioButton, activity.vodSubButton);
        // Integer division shows whole seconds: 2500 ms gives "2", and anything under 1000 gives
        // "0".
        activity.delayText.setText(String.valueOf(HomeActivity.overlayDelayMs / 1000));
    }

    /** The six settings buttons' texts from the settings read last. */
    public static void show(Context context, TextView tvRes, TextView tvServer, TextView vodRes, TextView vodServer, TextView vodAudio, TextView vodSub) {
        // Each label is a resource string, one space, then the stored value; if a field is still
        // null, string concatenation shows the word null.
        tvRes.setText(context.getResources().getString(R.string.DefaultQuality) + " " + HomeActivity.tvQuality);
        tvServer.setText(context.getResources().getString(R.string.DefaultServer) + " " + HomeActivity.tvServer);
        vodRes.setText(context.getResources().getString(R.string.VODQuality) + " " + HomeActivity.vodQuality);
        vodServer.setText(context.getResources().getString(R.string.VODServer) + " " + HomeActivity.vodServer);
        vodAudio.setText(context.getResources().getString(R.string.audio) + " " + HomeActivity.vodAudio);
        vodSub.setText(context.getResources().getString(R.string.subs) + " " + HomeActivity.vodSubs);
    }
}
