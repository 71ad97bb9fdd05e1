/*
 * Submits a PIN change through the given URL and reports the outcome on the PIN screen. The result
 * text of the last changevipcode element goes into the shared slot. "ok" hides the error view,
 * shows a toast and closes the screen; any other text is shown in the error view.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.AccountPinActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PinChangeTask extends AsyncTask {
    public final AccountPinActivity activity;
    public final String url;
    public final String[] result;

    public PinChangeTask(AccountPinActivity activity, String url, String[] statusHolder) {
        this.activity = activity;
        this.url = url;
        this.result = statusHolder;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xml = client.fetch(url);
        Document doc = null;
        try { doc = client.parseXml(xml); } catch (DOMException ignored) {}
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("changevipcode");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) NodeListUtil.itemAt(nodes, i);
                // Each changevipcode element overwrites the slot, so only the last result is kept.
                result[0] = client.getElementText(el, "result");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The slot must hold a non-null value before execute, because a response without a
        // changevipcode element leaves it untouched and equals is called on it.
        if (this.result[0].equals("ok")) {
            // INVISIBLE rather than GONE keeps the view's space in the layout while the screen
            // finishes.
            activity.errorView.setVisibility(View.INVISIBLE);
            Toast.makeText(activity.getApplicationContext(), "PIN Changed", Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            activity.errorView.setText(this.result[0]);
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }
}
