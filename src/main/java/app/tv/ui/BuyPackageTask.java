/*
 * Sends a package purchase request to the given URL and stores the text of the result child of
 * each buypack element in a one-slot array shared with the caller. With several buypack elements,
 * the last one wins. On the UI thread it shows the account-updated string when that text is
 * "done", otherwise the text itself, and then reloads the screen's points.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BuyPackageTask extends AsyncTask {
    public final OtherSetting setting;
    public final String url;
    /**
     * The caller owns this one-element array; the worker writes slot 0 and onPostExecute reads it
     * after the worker finishes.
     */
    public final String[] resultHolder;

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // If the response had no buypack element or didn't parse, slot 0 still holds the caller's
        // initial value, and that value is compared and shown.
        if (resultHolder[0].equals("done")) {
            String payDone = setting.getResources().getString(R.string.accUpdated);
            Toast.makeText(setting.getApplicationContext(), payDone, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(setting.getApplicationContext(), resultHolder[0], Toast.LENGTH_LONG).show();
        }
        setting.loadPoints();
    }

    public BuyPackageTask(OtherSetting setting, String url, String[] resultHolder) {
        this.setting = setting;
        this.url = url;
        this.resultHolder = resultHolder;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xml = client.fetch(url);
        Document document = null;
        // Only DOMException is swallowed; it leaves document null, so nothing is written to the
        // slot.
        try { document = client.parseXml(xml); } catch (DOMException ignored) { }
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("buypack");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                resultHolder[0] = client.getElementText(element, "result");
            }
        }
        return null;
    }
}
