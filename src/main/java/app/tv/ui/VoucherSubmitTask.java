/*
 * Submits a voucher request to the given URL in the background and reads result and status from
 * data elements into the caller's arrays. On the UI thread it shows status:result in green in
 * payTmErrorText with the loader visible. After 8 seconds it starts an AccountUpdateTask2 on the
 * payment submit URL built from the session id and voucher code, which hides the loader and
 * reports the account update.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VoucherSubmitTask extends AsyncTask {
	public final OtherSetting setting;
	public final String[] result;
	public final String url;
	public final String voucherCode;
	public final String[] status;

	public VoucherSubmitTask(OtherSetting setting, String url, String[] result, String[] status, String voucherCode) {
		this.setting = setting;
		this.url = url;
		this.result = result;
		this.status = status;
		this.voucherCode = voucherCode;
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
			NodeList categories = doc.getElementsByTagName("data");
			for (int i1 = 0; i1 < categories.getLength(); i1++) {
				Element cat = (Element) NodeListUtil.itemAt(categories, i1);
				result[0] = api.getElementText(cat, "result");
				status[0] = api.getElementText(cat, "status");
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		setting.loaderBar.setVisibility(View.VISIBLE);
		setting.payTmErrorText.setTextColor(Color.parseColor("#00CC33"));
		// Shown whatever the values are. For example, status ok with result done gives ok:done,
		// and values never set print as null.
		setting.payTmErrorText.setText(status[0] + ":" + this.result[0]);
		setting.payTmErrorText.setVisibility(View.VISIBLE);
		// The Handler is created on the UI thread, so the follow-up task is launched from there
		// 8000 ms later.
		new Handler().postDelayed( new Runnable() {
			public void run() {
				StringBuilder builder = new StringBuilder();
				LogHelper.appendResourceString(setting, R.string.api_url, builder, "user/payment/truemoney/submit/?user_loggedsession=");
				String XmlUrl = LogHelper.appendAndLog(builder, OtherSetting.sessionId, "&code=", voucherCode, "xmlurl");
				AccountUpdateTask2 task = new AccountUpdateTask2(setting, XmlUrl, new String[1]);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, setting);
			}
		}, 8000);
	}
}
