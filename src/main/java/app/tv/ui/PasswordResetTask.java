/*
 * Sends a password-reset request for a user id and contact and reacts on the forgot-password
 * screen. The URL carries the app version and both values, and the result text of the last
 * resetpass element goes into the shared slot. On "ok" a SUCCESS toast is shown and the screen
 * closes; any other value is shown as the error text, so the server's message reaches the user
 * unchanged.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.ForgetPassActivity;
import com.melvizo.tvapp.MainActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PasswordResetTask extends AsyncTask {
    public final ForgetPassActivity activity;
    public final String[] result;
    public final String userId;
    public final String contact;

    public PasswordResetTask(ForgetPassActivity activity, String userId, String contact, String[] result) {
        this.activity = activity;
        this.userId = userId;
        this.contact = contact;
        this.result = result;
    }

    @Override
    public Object doInBackground(Object[] params) {
        String url = activity.getResources().getString(R.string.api_xml_url) + "/new/user/resetpass/?appversion=" + MainActivity.ver + "&userid=" + userId + "&contact=" + contact;
        Log.e("xmlreg", url);
        ApiClient client = new ApiClient();
        String xml = client.fetch(url);
        Document doc = null;
        try { doc = client.parseXml(xml); } catch (DOMException e) {}
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("resetpass");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) NodeListUtil.itemAt(nodes, i);
                // Each resetpass element overwrites the slot, so with several elements only the
                // last result is kept.
                result[0] = client.getElementText(el, "result");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The caller must put a non-null value into result[0] before executing, because a response
        // without a resetpass element leaves the slot untouched and equals is called on it.
        if (this.result[0].equals("ok")) {
            Toast.makeText(activity.getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            // The error view is made visible only here, after its text is set, so it never shows
            // an empty message from this path.
            activity.errorText.setText(this.result[0]);
            activity.errorText.setVisibility(View.VISIBLE);
        }
    }
}
