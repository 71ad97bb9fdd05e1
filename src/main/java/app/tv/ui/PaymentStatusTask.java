/*
 * Fetches a payment status on a background thread and reads result and status from the response's
 * data elements into the caller's one-element arrays. It then shows them as status:result in green
 * on the activity's error view and makes the progress bar visible. Eight seconds later it builds a
 * truemoney submit URL from the session and the text in codeEdit, and starts AccountUpdateTask3 on
 * the thread pool.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.melvizo.tvapp.AccountPayTm;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentStatusTask extends AsyncTask {
    public final AccountPayTm activity;
    public final String url;

    public final String[] results;
    public final String[] statuses;

    public PaymentStatusTask(AccountPayTm activity, String url, String[] results, String[] statuses) {
        this.activity = activity;
        this.url = url;
        this.results = results;
        this.statuses = statuses;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String response = client.fetch(url);
        Document document = null;

        try {
            // Parse failures arrive as DOMException and are ignored, leaving document null and
            // both arrays untouched.
            document = client.parseXml(response);
        } catch (DOMException e) {
        }

        if (document != null) {
            NodeList dataNodes = document.getElementsByTagName("data");

            // Each data element overwrites slot 0, so with several elements only the last one's
            // values remain; with none, fresh arrays still hold null and the text reads null:null.
            for(int i = 0; i < dataNodes.getLength(); ++i) {
                Element element = (Element) NodeListUtil.itemAt(dataNodes, i);
                this.results[0] = client.getElementText(element, "result");
                this.statuses[0] = client.getElementText(element, "status");
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.activity.progressBar.setVisibility(View.VISIBLE);
        this.activity.errorView.setTextColor(Color.parseColor("#00CC33"));
        this.activity.errorView.setText(this.statuses[0] + ":" + this.results[0]);
        this.activity.errorView.setVisibility(View.VISIBLE);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // codeEdit is read when the 8-second delay ends, so text typed during the wait is
                // what gets submitted.
                String quotedURL = (PaymentStatusTask.this.activity.getResources().getString(R.string.api_url) + "user/payment/truemoney/submit/?") + "user_loggedsession=" + AccountPayTm.session + "&code=" + PaymentStatusTask.this.activity.codeEdit.getText().toString();
                String[] submitResult = new String[1];
                (new AccountUpdateTask3(PaymentStatusTask.this.activity, quotedURL, submitResult)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{PaymentStatusTask.this.activity});
            }
        }, 8000L);
    }
}
