/*
 * Sends a PIN-change request to the given URL on a background thread. It stores the result text of
 * each changevipcode element in the shared results list, one map per element. On the UI thread it
 * shows the first result in the settings screen's PIN message view.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChangePinTask extends AsyncTask {
    public final OtherSetting settings;
    public final String url;
    /**
     * Gets one map per changevipcode element, keyed by "result". Nothing here clears it, so
     * entries left from an earlier run come before new ones and are the ones read afterwards.
     */
    public final ArrayList results;

    public ChangePinTask(final OtherSetting settings, final String url,
        final ArrayList results) {

        super(); // Call super() before accessing any variables

        this.settings = settings;
        this.url = url;
        this.results = results;
    }

    @Override
    public Object doInBackground(final Object[] params) {

        int i;

        final ApiClient xmlfunctions = new ApiClient();
        final String xml = xmlfunctions.fetch(url);
        Document doc = null;

        try {
            // If parsing throws, doc stays null and no entries are added, so the message view
            // shows the empty text in red.
            doc = xmlfunctions.parseXml(xml);
        }
        catch (final DOMException e) {}

        if (doc != null) {
            final NodeList nl = doc.getElementsByTagName("changevipcode");

            for (i = 0; i < nl.getLength(); i++) {
                final HashMap<String, String> map = new HashMap<String, String>();
                final Element e = (Element)nl.item(i);

                map.put("result", xmlfunctions.getElementText(e, "result"));

                results.add(map);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        // a failed request or an unexpected reply shows as an empty error
        final String pinResult = results.isEmpty() ? ""
            : (String)((HashMap)results.get(0)).get("result");
        // Only the exact reply "ok" counts as success and shows a fixed white message. Any other
        // text, including the empty string used when no entry exists, is shown in red as it came.
        if (pinResult.equals("ok")) {
            settings.pinErrorTextV.setVisibility(View.VISIBLE);
            settings.pinErrorTextV.setTextColor(Color.parseColor("white"));
            settings.pinErrorTextV.setText("PIN Changed");
        } else {
            settings.pinErrorTextV.setText(pinResult);
            settings.pinErrorTextV.setTextColor(Color.parseColor("red"));
            settings.pinErrorTextV.setVisibility(View.VISIBLE);
        }
    }
}
