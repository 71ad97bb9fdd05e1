/*
 * Requests a package purchase from the server at a caller-given URL and reports the outcome to the
 * user. doInBackground fetches and parses the XML reply off the UI thread and writes the reply's
 * result text into the caller's one-element array. onPostExecute then reads that slot on the UI
 * thread, shows a toast and asks the activity to reload its summary.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPackage;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BuyPackageTask2 extends AsyncTask {
    public final ActivityPackage activity;

    /**
     * result is shared with the caller: slot 0 is written by the background step and read after
     * that step finishes.
     */
    public final String url; public final String[] result;

    public BuyPackageTask2(ActivityPackage packagesActivity, String url, String[] result) {
        this.activity = packagesActivity;
        this.url = url;
        this.result = result;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String data = apiClient.fetch(this.url);

        Document document = null;
        try {
            document = apiClient.parseXml(data);
        } catch (DOMException e) {

        }
        if (document != null) {
            NodeList nl = document.getElementsByTagName("buypack");
            // If several buypack elements arrive, each one overwrites slot 0, so the last one
            // wins.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) NodeListUtil.itemAt(nl, i);

                result[0] = apiClient.getElementText(e, "result");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {

        super.onPostExecute(o);
        // Only the exact text "done" counts as success; any other text is shown to the user
        // verbatim.
        if (this.result[0].equals("done")) {
            String accUpdated = this.activity.getResources().getString(R.string.accUpdated);
            Toast.makeText(this.activity.getApplicationContext(), accUpdated, Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(this.activity.getApplicationContext(), this.result[0], Toast.LENGTH_LONG).show();
        }
        // This runs whatever the outcome, so the summary also refreshes after a failed purchase.
        this.activity.loadSummary();
    }

}
