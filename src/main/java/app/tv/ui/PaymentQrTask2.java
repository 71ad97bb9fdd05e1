/*
 * Fetches a payment QR code, shows it, then starts checking whether the payment went through.
 * doInBackground reads the qr image and transaction id of the last udata element from the given
 * URL into two caller-owned slots. onPostExecute either hides the package QR view and shows an
 * error toast when the image text is empty, or loads the image with Glide into the QR view and
 * schedules a repeating timer task. Each tick builds a check URL from the API base, the activity's
 * session and the transaction id and starts a new QrPaymentTask, which handles the reply.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import java.util.TimerTask;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentQrTask2 extends AsyncTask {
    public final PackagesActivity activity;
    public final String url;
    /**
     * One-slot arrays shared with the caller; with several udata elements the values of the last
     * one win.
     */
    public final String[] qrImage;
    public final String[] txnId;

    public PaymentQrTask2(PackagesActivity activity, String url, String[] qrHolder, String[] txnHolder) {
        this.activity = activity;
        this.url = url;
        this.qrImage = qrHolder;
        this.txnId = txnHolder;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xml = client.fetch(url);
        Document doc = null;
        try { doc = client.parseXml(xml); } catch (DOMException ignored) {}
        if (doc != null) {
            NodeList nodes = doc.getElementsByTagName("udata");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element el = (Element) nodes.item(i);
                qrImage[0] = client.getElementText(el, "qr_image");
                txnId[0] = client.getElementText(el, "txn_id");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Only an exact empty string counts as failure here; a slot left null because no udata
        // element arrived goes to the else branch.
        if ("".equals(qrImage[0])) {
            activity.packageQrImage.setVisibility(View.GONE);
            Toast.makeText(activity.getApplicationContext(), "Cannot get Payment information, please try again later", Toast.LENGTH_SHORT).show();
        } else {
            activity.qrContainer.setVisibility(View.VISIBLE);
            RequestBuilder image = (RequestBuilder) Glide.with(activity.getApplicationContext())
                    .load(qrImage[0])
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            image.into(activity.qrImage);
            try {
                // polls the payment status every 5 seconds
                activity.listTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PaymentQrTask2 task = PaymentQrTask2.this;
                        PackagesActivity pa = task.activity;
                        // The transaction id is read from the shared slot on every tick rather
                        // than captured once.
                        String txn = task.txnId[0];
                        StringBuilder sb = new StringBuilder();
                        LogHelper.appendResourceString(pa, R.string.api_url, sb, "user/payment/qr/ajax_checkqr.php?user_loggedsession=");
                        String fullUrl = LogHelper.appendAndLog(sb, pa.session, "&txn_id=", txn, "xmlurl");
                        // Fresh holders on each tick keep checks that overlap from writing into
                        // the same arrays.
                        String[] resultHolder = new String[1];
                        String[] pointsHolder = new String[1];
                        new QrPaymentTask(pa, fullUrl, resultHolder, pointsHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pa);
                    }
                }, 0, 5000);
            } catch (Exception e) {
                Toast.makeText(activity.getApplicationContext(), "Cannot get Payment information", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }
}
