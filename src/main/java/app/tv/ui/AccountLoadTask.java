/*
 * Loads the logged-in user's summary from the API in the background and fills the account screen
 * with it. doInBackground fetches the summary URL built from the api_url resource and the
 * activity's static session, keeps the raw reply on the activity, and turns each packages element
 * into a map of username, phone and email that it appends to the caller's accounts list.
 * onPostExecute then copies the first map's values into the activity's fields and its three views.
 * The accounts list belongs to the caller and is only added to here.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.AccountActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountLoadTask extends AsyncTask {
    public final AccountActivity activity;
    public final ArrayList accounts;

    @Override
    public Object doInBackground(Object[] args) {
        ApiClient sysapp = new ApiClient();
        // The reply is stored on the activity before parsing, and the parse below reads it back
        // from that field.
        activity.response = sysapp.fetch(activity.getResources().getString(R.string.api_url) + "user/summary/?user_loggedsession=" + AccountActivity.session);
        Log.e("XML", String.valueOf(activity.response));
        Document document = null;
        try {
            // A DOMException is swallowed and leaves document null, which skips the loop and
            // leaves accounts empty for onPostExecute.
            document = sysapp.parseXml(activity.response);
        } catch (DOMException ex) {
        }

        if (document != null) {
            NodeList nodeList = document.getElementsByTagName("packages");
            for (int i = 0; i < nodeList.getLength(); ++i) {
                Element element = (Element) nodeList.item(i);
                HashMap pkg = new HashMap();
                pkg.put("username", sysapp.getElementText(element, "username"));
                pkg.put("phone", sysapp.getElementText(element, "phone"));
                pkg.put("email", sysapp.getElementText(element, "email"));
                accounts.add(pkg);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // nothing to show when the summary could not be loaded
        if (accounts.isEmpty()) {
            return;
        }
        // Only the first entry is used; with several packages elements the others stay in the list
        // but are not shown.
        activity.username = (String) ((HashMap)accounts.get(0)).get("username");
        activity.phoneNumber = (String) ((HashMap)accounts.get(0)).get("phone");
        activity.emailAddress = (String) ((HashMap)accounts.get(0)).get("email");
        activity.nameView.setText(new StringBuilder().append(activity.username).toString());
        activity.phoneView.setText(new StringBuilder().append(activity.phoneNumber).toString());
        activity.emailEdit.setText(new StringBuilder().append(activity.emailAddress).toString());
    }

    public AccountLoadTask(AccountActivity activity, ArrayList accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }
}
