/*
 * Fetches an XML reply from the given URL on a background thread and copies the status text of
 * each udata element into status[0]. Then, on the UI thread, it hides the settings screen's
 * loaderBar. It shows payTmErrorText as either a success line carrying the status or a red failure
 * message.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountUpdateTask2 extends AsyncTask {
    public final OtherSetting setting;
    public final String url;
    /**
     * One-element array that acts as an out-parameter, so the value is written into the caller's
     * own array.
     */
    public final String[] status;


    public AccountUpdateTask2(OtherSetting setting, String url, String[] status) {
        this.setting = setting;
        this.url = url;
        this.status = status;

    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient api = new ApiClient();
        String xmlString = api.fetch(url);
        Document doc = null;
        try {
            doc = api.parseXml(xmlString);
        } catch (DOMException ignored) {
        }
        if (doc != null) {
            NodeList udatas = doc.getElementsByTagName("udata");
            // Each udata element overwrites status[0], so the last one wins. With no udata
            // element, or no parseable reply, the caller's initial value stays.
            for (int i = 0; i < udatas.getLength(); i++) {

                Element udata = (Element) NodeListUtil.itemAt(udatas, i);

                this.status[0] = api.getElementText(udata, "status");

            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Only the exact text ok counts as success. Null or any other value takes the failure
        // branch.
        if ("ok".equals(status[0])) {
            setting.loaderBar.setVisibility(View.GONE);
            setting.payTmErrorText.setText("              " + status[0] + " :  Your Account has Been updated");
        } else {
            setting.loaderBar.setVisibility(View.GONE);
            // The text turns red only on failure, so the success branch leaves whatever colour was
            // set before.
            setting.payTmErrorText.setTextColor(Color.parseColor("red"));
            setting.payTmErrorText.setText("              " + "Sorry! : Your password cannot be used. ");
        }
    }
}
