/*
 * Fetches an XML reply from the given URL off the main thread and copies the "status" text of the
 * last "udata" element into the caller's one-slot array. It then hides the activity's progress bar
 * and writes a success or failure message into its error text. The array is the only state shared
 * between the two phases: doInBackground writes slot 0 and onPostExecute reads it back on the UI
 * thread.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountStatusTask extends AsyncTask<Object, Object, Object> {
    public final ActivityPay_phone activity;
    public final String url;
    /**
     * One-slot array shared with the caller; it must have length at least 1, and slot 0 keeps
     * whatever it held before if the reply has no "udata" element.
     */
    public final String[] status;

    public AccountStatusTask(ActivityPay_phone activity, String url, String[] status) {
        this.activity = activity;
        this.url = url;
        this.status = status;
    }

    @Override
    public Object doInBackground(Object[] args) {
        ApiClient client = new ApiClient();
        String xml = client.fetch(url);
        Document doc = null;
        try {
            doc = client.parseXml(xml);
        } catch (DOMException e) {
            // ignore
        }
        if (doc != null) {
            NodeList udatas = doc.getElementsByTagName("udata");
            // Each "udata" element overwrites slot 0, so with several elements only the last one's
            // status is kept.
            for (int i = 0; i < udatas.getLength(); i++) {
                Element udata = (Element) NodeListUtil.itemAt(udatas, i);
                status[0] = client.getElementText(udata, "status");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object unused) {
        super.onPostExecute(unused);
        // Calling equals on the literal keeps a null slot from throwing; null and every value
        // other than "ok" take the failure branch.
        if ("ok".equals(status[0])) {
            activity.progressBar.setVisibility(View.GONE);
            activity.tmErrorText.setText("              " + status[0] + " :  Your Account has Been updated");
        } else {
            activity.progressBar.setVisibility(View.GONE);
            activity.tmErrorText.setTextColor(Color.parseColor("red"));
            activity.tmErrorText.setText("              " + "Sorry! : Your password cannot be used. ");
        }
    }
}
