/*
 * Checks a payment's status at a given URL and then, after a delay, submits the payment code.
 * doInBackground reads the result and status text of the data elements into result[0] and
 * status[0], slots shared with the caller. onPostExecute shows the progress bar and a green
 * "status:result" line. After 8000 ms it builds the truemoney submit URL from api_url, the static
 * session and the code, and runs an AccountStatusTask on it.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PayStatusTask extends AsyncTask {
    public final ActivityPay_phone activity;
    public final String              code;
    public final String[]            result;
    public final String[]            status;
    public final String              url;

    public PayStatusTask(ActivityPay_phone activity, String url, String[] result, String[] status, String code) {
        this.activity       = activity;
        this.url            = url;
        this.result         = result;
        this.status         = status;
        this.code           = code;
    }
    
    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient xmlHelper = new ApiClient();
        String s = xmlHelper.fetch(url);
        Document document = null;

        try {
            document = xmlHelper.parseXml(s);
        } catch(DOMException e) {
        }

        if(document != null) {
            NodeList nodeList = document.getElementsByTagName("data");
            int i;
            // When there are several data elements, the last one's values are kept.
            for(i = 0; i < nodeList.getLength(); ++i) {
                Element element = (Element)NodeListUtil.itemAt(nodeList, i);
                result[0] = xmlHelper.getElementText(element, "result");
                status[0] = xmlHelper.getElementText(element, "status");
            }
        }

        return null;
    }

    public void onPostExecute(Object p1) {
        super.onPostExecute(p1);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.tmErrorText.setTextColor(Color.parseColor("#00CC33"));
        // For example, a status of "ok" and a result of "pending" are shown as "ok:pending".
        activity.tmErrorText.setText(status[0] + ":" + result[0]);
        activity.tmErrorText.setVisibility(View.VISIBLE);

        // Submit the payment code after a delay
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, because the Handler was created in onPostExecute
                // and binds to that thread's looper. appendAndLog returns the completed submit
                // URL.
                String newUrl = LogHelper.appendAndLog(new StringBuilder().append(activity.getResources().getString(R.string.api_url))
                        .append("user/payment/truemoney/submit/?user_loggedsession="), ActivityPay_phone.session, "&code=", code,
                        "xmlurl");
                // The thread pool executor keeps this task from queuing behind other AsyncTasks on
                // the default serial executor; a fresh one-element array is passed with it.
                new AccountStatusTask(activity, newUrl, new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
            }
        }, 8000);
    }
}
