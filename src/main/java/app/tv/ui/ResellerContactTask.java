/*
 * Fetches the user's reseller contact and shows it on the help screen. doInBackground builds the
 * URL with the help screen's static session, logs the raw XML and writes the contact text of each
 * agent element straight into activity.contactInfo, so the last agent wins. onPostExecute copies
 * that field into the contact text view. With no agent element the field keeps whatever it held
 * before.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.HelpActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResellerContactTask extends AsyncTask {
    public final HelpActivity activity;

    public ResellerContactTask(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String url = activity.getResources().getString(R.string.api_url) + "user/reseller_info/?user_loggedsession=" + HelpActivity.session;
        String xml = client.fetch(url);
        Log.e("XML", xml);

        Document doc = null;
        try { doc = client.parseXml(xml); } catch (DOMException ignored) {}

        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("agent");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                // Written on the background thread; the text view reads it only in onPostExecute,
                // which AsyncTask runs after doInBackground has returned.
                activity.contactInfo = client.getElementText(el, "contact");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.resellerContactText.setText(activity.contactInfo);
    }
}
