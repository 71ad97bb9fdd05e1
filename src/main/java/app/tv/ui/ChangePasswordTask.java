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
		String XmlUrl = url;
		String xmlString = api.fetch(XmlUrl);
		Document doc = null;
		try {
			doc = api.parseXml(xmlString);
		} catch (DOMException ignored) {
		}
		if (doc != null) {
			NodeList categories = doc.getElementsByTagName("changepass");
			for (int i1 = 0; i1 < categories.getLength(); i1++) {
				Element cat = (Element) NodeListUtil.itemAt(categories, i1);
				result[0] = api.getElementText(cat, "result");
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
			activity.errorView.setText(result[0]);
			activity.errorView.setVisibility(View.VISIBLE);
		}
	}
}
