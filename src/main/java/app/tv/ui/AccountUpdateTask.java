/*
 * Sends an account update request off the main thread and keeps the "result" text of the last
 * "udata" element of the XML reply in the caller's one-slot array. Back on the UI thread, "ok"
 * hides the error view, shows a confirmation toast and closes the settings screen. Any other value
 * is shown in the settings screen's error view.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountUpdateTask extends AsyncTask<Object, Object, Object> {
    public final OtherSetting setting;
    public final String url;
    /**
     * Slot 0 is written in doInBackground and read in onPostExecute; the caller must pass an array
     * of length at least 1.
     */
    public final String[] result;

    public AccountUpdateTask(OtherSetting setting, String url, String[] result) {
        this.setting = setting;
        this.url = url;
        this.result = result;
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
            // With several "udata" elements the last one wins; with none, slot 0 keeps its earlier
            // value.
            for (int i = 0; i < udatas.getLength(); i++) {
                Element udata = (Element) NodeListUtil.itemAt(udatas, i);
                result[0] = client.getElementText(udata, "result");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object unused) {
        super.onPostExecute(unused);
        // The literal is compared against the slot so a null result goes to the error branch
        // instead of throwing.
        if ("ok".equals(result[0])) {
            setting.payCErrorText.setVisibility(View.INVISIBLE);
            // The application context is used because the screen is finished right after, and the
            // toast must outlive it.
            Toast.makeText(
                    setting.getApplicationContext(),
                    "Your Account has Been updated",
                    Toast.LENGTH_LONG).show();
            setting.finish();
        } else {
            // The server's own text is shown, so the error message comes from the reply and not
            // from the app.
            setting.payCErrorText.setText(result[0]);
            setting.payCErrorText.setVisibility(View.VISIBLE);
        }
    }
}
