/*
 * Requests a password change from the given URL in the background and reads the result text of
 * changepass elements into result[0]. On the UI thread, ok hides errorView, shows a long toast and
 * closes the activity. Any other value is written into errorView and made visible.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.AccountPassActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChangePasswordTask extends AsyncTask {
	public final AccountPassActivity activity;
	public final String url;
	public final String[] result;

	public ChangePasswordTask(AccountPassActivity activity, String url, String[] result) {
		this.activity = activity;
		this.url = url;
		this.result = result;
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
			NodeList nodes = doc.getElementsByTagName("changepass");
			// Every changepass element overwrites result[0], so only the last one is used.
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) NodeListUtil.itemAt(nodes, i);
				result[0] = api.getElementText(element, "result");
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object o) {
		super.onPostExecute(o);
		if(result[0].equals("ok")){
			activity.errorView.setVisibility(View.INVISIBLE);
			Toast toast = Toast.makeText(activity.getApplicationContext(), "Password Changed", Toast.LENGTH_LONG);
			toast.show();
			activity.finish();
		}else {
			// The server's result text is shown as the error message exactly as received.
			activity.errorView.setText(result[0]);
			activity.errorView.setVisibility(View.VISIBLE);
		}
	}
}
