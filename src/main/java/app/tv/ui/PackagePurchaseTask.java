/*
 * Sends a package purchase request to a URL given by the caller and reports the outcome. The
 * background step leaves the result text of the buypack response in resultHolder[0]. onPostExecute
 * shows a toast from it and then always reloads the summary.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PackagePurchaseTask extends AsyncTask {
    public final String[] resultHolder;
    public final PackagesActivity activity;
    public final String url;

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // resultHolder[0] must be non-null here, set either by the response or by the caller
        // beforehand, or equals throws.
        if (resultHolder[0].equals("done")) {
            String text = this.activity.getResources().getString(R.string.accUpdated);
            Toast makeText = Toast.makeText(this.activity.getApplicationContext(), text, 1);
            makeText.show();
        } else {
            // Any answer other than done is shown to the user verbatim; the duration 1 is
            // Toast.LENGTH_LONG.
            Toast.makeText(this.activity.getApplicationContext(), resultHolder[0], 1).show();
        }
        this.activity.loadSummary();
    }

    public PackagePurchaseTask(PackagesActivity packagesActivity, String s, String[] strArr) {
        this.activity = packagesActivity;
        this.url = s;
        this.resultHolder = strArr;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String xml = apiClient.fetch(url);
        Document xmlDocument = null;
        try {
            xmlDocument = apiClient.parseXml(xml);
        } catch (DOMException e) {
        }
        if (xmlDocument != null) {
            NodeList nodeList = xmlDocument.getElementsByTagName("buypack");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element item = (Element) nodeList.item(i);
                // The last buypack element wins when several come back.
                resultHolder[0] = apiClient.getElementText(item, "result");
            }
        }
        return null;
    }
}
