/*
 * Runs an account-update request off the UI thread and reports the outcome on the account screen.
 * doInBackground fetches XML from the given URL, parses it and copies the status text of each data
 * element into the shared one-slot array, so the last such element wins. onPostExecute then reads
 * that slot, hides the progress bar and writes a success or failure message into the error view.
 * The caller owns the array and can read the same status after the task ends.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.melvizo.tvapp.AccountPayTm;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountUpdateTask3 extends AsyncTask {
    public final AccountPayTm account;
    public final String url;
    public final String[] result;

    public AccountUpdateTask3(AccountPayTm activity, String url, String[] statusHolder) {
        this.account = activity;
        this.url = url;
        this.result = statusHolder;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xml = client.fetch(url);
        Document doc = null;
        // A DOMException during parsing leaves doc null, so no status is written and the slot
        // keeps whatever the caller put there.
        try { doc = client.parseXml(xml); } catch (DOMException ignored) {}
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("data");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) NodeListUtil.itemAt(nodes, i);
                result[0] = client.getElementText(el, "status");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        TextView errorView;
        String text;
        // Putting the literal "ok" first means a null slot falls into the failure branch instead
        // of throwing.
        if ("ok".equals(this.result[0])) {
            account.progressBar.setVisibility(View.GONE);
            errorView = account.errorView;
            text = LogHelper.startBuilder("              ").append(this.result[0]).append(" :  Your Account has Been updated").toString();
        } else {
            account.progressBar.setVisibility(View.GONE);
            // Only the failure branch sets a text colour; success leaves the view's colour as it
            // was.
            account.errorView.setTextColor(Color.parseColor("red"));
            errorView = account.errorView;
            text = "              " + "Sorry! : Your password cannot be used. ";
        }
        errorView.setText(text);
    }
}
