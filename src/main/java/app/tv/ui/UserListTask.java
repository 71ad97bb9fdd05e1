package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.OtherSetting;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/* The tablet settings pane's current values (OtherSetting), as SettingsLoadTask loads them for SettingsActivity. */
public class UserListTask extends AsyncTask {
    public final OtherSetting activity;
    public final ArrayList results;

    public UserListTask(OtherSetting activity, ArrayList results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String url = activity.getResources().getString(R.string.api_url) + "settings/?lang=" + OtherSetting.languageCode + "&user_loggedsession=" + OtherSetting.sessionId;
        String xml = client.fetch(url);
        Log.e("XMLURL", activity.getResources().getString(R.string.api_url) + "settings/?lang=" + OtherSetting.languageCode + "&user_loggedsession=***");
        Document document = null;
        try { document = client.parseXml(xml); } catch (DOMException ignored) { }
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("result");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                HomeActivity.lastCategory = client.getElementText(element, "v3_server");
                HomeActivity.lastMovieId = client.getElementText(element, "v3_res");
                HomeActivity.lastSeriesId = client.getElementText(element, "vod_server");
                HomeActivity.lastVodCode = client.getElementText(element, "vod_default_res");
                HomeActivity.cachedKey = client.getElementText(element, "vod_default_audio");
                HomeActivity.lastSearch = client.getElementText(element, "vod_default_subs");
                results.add(new HashMap());
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.tvResBtn.setText(activity.getResources().getString(R.string.DefaultQuality) + " " + HomeActivity.lastMovieId);
        activity.tvServerBtn.setText(activity.getResources().getString(R.string.DefaultServer) + " " + HomeActivity.lastCategory);
        activity.vodResBtn.setText(activity.getResources().getString(R.string.VODQuality) + " " + HomeActivity.lastVodCode);
        activity.vodServerBtn.setText(activity.getResources().getString(R.string.VODServer) + " " + HomeActivity.lastSeriesId);
        activity.vodAudioBtn.setText(activity.getResources().getString(R.string.audio) + " " + HomeActivity.cachedKey);
        activity.vodSubBtn.setText(activity.getResources().getString(R.string.subs) + " " + HomeActivity.lastSearch);
    }
}
