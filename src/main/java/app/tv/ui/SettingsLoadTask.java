package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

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
    public final ArrayList results;

    public SettingsLoadTask(SettingsActivity activity, ArrayList results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String url = activity.getResources().getString(R.string.api_url) + "settings/?lang=" + SettingsActivity.language + "&user_loggedsession=" + SettingsActivity.session;
        String xml = client.fetch(url);
        Log.e("XMLURL", activity.getResources().getString(R.string.api_url) + "settings/?lang=" + SettingsActivity.language + "&user_loggedsession=***");
        Log.e("XML", xml);
        Document document = null;
        try { document = client.parseXml(xml); } catch (DOMException ignored) { }
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("result");
            for (int i = 0; i < nodes.getLength(); i++) {
                HashMap map = new HashMap();
                Element element = (Element) nodes.item(i);
                HomeActivity.lastCategory = client.getElementText(element, "v3_server");
                HomeActivity.lastMovieId = client.getElementText(element, "v3_res");
                HomeActivity.lastSeriesId = client.getElementText(element, "vod_server");
                HomeActivity.lastVodCode = client.getElementText(element, "vod_default_res");
                HomeActivity.cachedKey = client.getElementText(element, "vod_default_audio");
                HomeActivity.lastSearch = client.getElementText(element, "vod_default_subs");
                results.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.tvResButton.setText(activity.getResources().getString(R.string.DefaultQuality) + " " + HomeActivity.lastMovieId);
        activity.tvServerButton.setText(activity.getResources().getString(R.string.DefaultServer) + " " + HomeActivity.lastCategory);
        activity.vodResButton.setText(activity.getResources().getString(R.string.VODQuality) + " " + HomeActivity.lastVodCode);
        activity.vodServerButton.setText(activity.getResources().getString(R.string.VODServer) + " " + HomeActivity.lastSeriesId);
        activity.vodAudioButton.setText(activity.getResources().getString(R.string.audio) + " " + HomeActivity.cachedKey);
        activity.vodSubButton.setText(activity.getResources().getString(R.string.subs) + " " + HomeActivity.lastSearch);
        activity.delayText.setText(String.valueOf(HomeActivity.overlayDelayMs / 1000));
    }
}
