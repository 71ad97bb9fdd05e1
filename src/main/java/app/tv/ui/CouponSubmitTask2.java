/*
 * Submits a coupon request on a background thread and shows the outcome on the calling payment
 * screen. doInBackground fetches the URL, parses the XML reply and writes the text of each data
 * element's result child into result[0]. onPostExecute then finishes the activity on "ok" or shows
 * result[0] in the error view.
 */
package app.tv.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.ActivityPay_phone;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CouponSubmitTask2 extends AsyncTask {
    public final String url;
    /**
     * A one-element array shared with the caller, so the background step, onPostExecute and the
     * caller afterwards all read the same slot.
     */
    public final String[] result;
    public final Activity activity;
    public final TextView errorView;


    public CouponSubmitTask2(AccountPayCoupons activity, String url, String[] result) {
        this.activity = activity;
        this.url = url;
        this.result = result;
        this.errorView = activity.errorView;
    }

    // the coupon pane of ActivityPay_phone shows its result in its own error text
    public CouponSubmitTask2(ActivityPay_phone activity, String url, String[] result) {
        this.activity = activity;
        this.url = url;
        this.result = result;
        this.errorView = activity.cardErrorText;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String xmlFile = apiClient.fetch(url);
        Document xml = null;
        try {
            // A DOMException leaves xml null and skips the loop, so result[0] keeps whatever value
            // the caller put in the array.
            xml = apiClient.parseXml(xmlFile);
        } catch (DOMException ignored) {
        }

        if (xml != null) {
            Element e;
            NodeList nl = xml.getElementsByTagName("data");
            // Each data element overwrites result[0], so the last one wins; two elements with
            // "fail" then "ok" count as success.
            for (int i = 0; i < nl.getLength(); i++) {
                e = (Element) NodeListUtil.itemAt(nl, i);
                result[0] = apiClient.getElementText(e, "result");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Only the exact string "ok" counts as success; a null result[0] takes the error branch.
        if ("ok".equals(result[0])) {
            errorView.setVisibility(View.INVISIBLE);
            Toast toast = Toast.makeText(activity.getApplicationContext(), "Your Account has Been updated", Toast.LENGTH_LONG);
            toast.show();
            activity.finish();
        } else {
            errorView.setText(result[0]);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
