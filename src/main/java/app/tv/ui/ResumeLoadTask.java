/*
 * Fetches the resume point for the series shown in SerieDetails, turns each resume element into a
 * map, and in onPostExecute uses the first one to fill the details screen's selection and show the
 * play button. If the response cannot be parsed into a document, the background step instead logs
 * out, opens MainActivity, finishes the details, home and series screens and cancels itself.
 */
package app.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.SeriesActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResumeLoadTask extends AsyncTask {

    public final SerieDetails details;
    public final ArrayList resumeList;

    public ResumeLoadTask(SerieDetails details, ArrayList resumeList) {
        this.details = details;
        this.resumeList = resumeList;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xmlURL = details.getResources().getString(R.string.api_url)
                + "series/resume/?serie_code=" + details.serieCode
                + "&user_loggedsession=" + SerieDetails.sessionId;
        String xmlStr = client.fetch(xmlURL);
        Log.e("xmlurl", details.getResources().getString(R.string.api_url)
                + "series/resume/?serie_code=" + details.serieCode);
        Log.e("XML", xmlStr);

        Document doc = null;
        try {
            doc = client.parseXml(xmlStr);
        } catch (DOMException e) {
        }
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("resume");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<>();
                Element e = (Element) nl.item(i);

                // serie_code comes from the details screen, not from the response.
                map.put("serie_code", details.serieCode);
                map.put("season", client.getElementText(e, "season"));
                map.put("episode", client.getElementText(e, "episode"));
                map.put("episode_id", client.getElementText(e, "episode_id"));
                map.put("last_position", client.getElementText(e, "last_position"));

                resumeList.add(map);
            }
        } else {
            ((HomeActivity) HomeActivity.currentActivity).logout();
            Intent i = new Intent(details.getApplicationContext(), MainActivity.class);
            details.startActivity(i);
            details.finish();
            HomeActivity.currentActivity.finish();
            SeriesActivity.instance.finish();
            // cancel means onCancelled runs instead of onPostExecute, so the button code below is
            // skipped.
            cancel(false);
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // no resume entry: the play button stays hidden
        if (resumeList.isEmpty()) {
            return;
        }
        // Only the first resume entry is used; any later ones are ignored.
        details.selectedSerie = (String) ((HashMap) resumeList.get(0)).get("serie_code");
        details.selectedSeason = (String) ((HashMap) resumeList.get(0)).get("season");
        details.selectedEpisode = (String) ((HashMap) resumeList.get(0)).get("episode");
        details.resumeEpisodeId = (String) ((HashMap) resumeList.get(0)).get("episode_id");
        details.resumePosition = (String) ((HashMap) resumeList.get(0)).get("last_position");
        // Season "1", episode "1" and position "0" keep the plain play label. Anything else, e.g.
        // season "2", episode "3", position "0", gets the resume label.
        if (details.selectedSeason.equals("1") && details.selectedEpisode.equals("1") && details.resumePosition.equals("0")) {
            details.playButton.setText(details.getString(R.string.play_button));
        } else {
            details.playButton.setText(details.getString(R.string.play_resume_button));
        }
        details.playButton.setVisibility(View.VISIBLE);
        // Mode 4 of ResumeClickListener receives this task, through which it reaches the fields
        // set above.
        details.playButton.setOnClickListener(new ResumeClickListener(this, 4));
    }
}
