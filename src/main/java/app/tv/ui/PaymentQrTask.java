/*
 * Fetches a payment QR code and transaction id in the background, writing the last udata element's
 * qr_image and txn_id into the caller's one-element arrays. On the UI thread, Glide loads the QR
 * image into the activity's qrImage view. A Timer then repeatedly starts a PaymentTask against the
 * checkqr endpoint with the session and transaction id, and stops once the activity is finishing
 * or destroyed.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvizo.tvapp.ActivityPay_phone;
import com.uflix.appv2.R;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentQrTask extends AsyncTask {
	public final ActivityPay_phone activity;
	public final String[] qrImage;
	public final String[] txnId;
	public final String url;

	public PaymentQrTask(ActivityPay_phone activity, String url, String[] qrImage, String[] txnId) {
		this.activity = activity;
		this.url = url;
		this.qrImage = qrImage;
		this.txnId = txnId;
	}

	@Override
	public Object doInBackground(Object[] params) {
		ApiClient api = new ApiClient();
		String XmlUrl = url;
		String xmlString = api.fetch(XmlUrl);
		Document doc = null;
		try {
			doc = api.parseXml(xmlString);
		} catch (DOMException ignored) {
		}
		if (doc != null) {
			NodeList categories = doc.getElementsByTagName("udata");
			for (int i1 = 0; i1 < categories.getLength(); i1++) {
				Element cat = (Element) categories.item(i1);
				qrImage[0] = api.getElementText(cat, "qr_image");
				txnId[0] = api.getElementText(cat, "txn_id");
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Disk caching is turned off, so the QR image is neither read from nor stored in Glide's
		// disk cache.
		RequestBuilder imageRequest = (RequestBuilder) Glide.with(activity.getApplicationContext())
				.load(qrImage[0])
				.diskCacheStrategy(DiskCacheStrategy.NONE);
		imageRequest.into(activity.qrImage);
		// The Timer runs its task on its own thread and keeps firing until cancel is called inside
		// run.
		final Timer t = new Timer();
		try {
			// A delay of 0 and a period of 5000 ms: the first check starts at once, then one
			// follows every 5 seconds.
			t.schedule(new TimerTask() {
				public void run() {
					// the payment screen is gone: stop polling
					if (activity.isFinishing() || activity.isDestroyed()) {
						t.cancel();
						return;
					}
					String XmlUrl = LogHelper.appendAndLog(new StringBuilder().append(activity.getResources().getString(R.string.api_url)).append("user/payment/qr/ajax_checkqr.php?user_loggedsession="), ActivityPay_phone.session, "&txn_id=", txnId[0], "xmlurl");
					// A fresh PaymentTask with new result arrays is built on each tick, because an
					// AsyncTask instance can execute only once.
					PaymentTask task = new PaymentTask(activity, XmlUrl, new String[1], new String[1]);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
				}
			}, 0, 5000);
		} catch (Exception ignored) {
			Toast toast = Toast.makeText(activity.getApplicationContext(), "Cannot get Payment information", Toast.LENGTH_SHORT);
			toast.show();
			activity.finish();
		}
	}
}
