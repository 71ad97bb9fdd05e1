/*
 * Registers a new user by building the register URL with every field URL-encoded, fetching it in
 * the background, and reading the result text of register elements into result[0]. On the UI
 * thread, ok shows a SUCCESS toast and closes the activity. Any other value is put into txtErr,
 * which is made visible.
 */
package app.tv.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.RegisterActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterTask extends AsyncTask {
	public final RegisterActivity activity;
	public final String[] result;
	public final String username;
	public final String password;
	public final String passwordConfirm;
	public final String phone;
	public final String email;

	public RegisterTask(RegisterActivity activity, String username, String password, String passwordConfirm, String phone, String email, String[] result) {
		this.activity = activity;
		this.username = username;
		this.password = password;
		this.passwordConfirm = passwordConfirm;
		this.phone = phone;
		this.email = email;
		this.result = result;
	}

	@Override
	public Object doInBackground(Object[] params) {
		String url = activity.getResources().getString(R.string.api_xml_url) + "/new/user/register/?";

		// Uri.encode escapes reserved characters, so a value holding & or = cannot split into
		// extra query parameters. For example, a&b is sent as a%26b.
		url += "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&passwordconfirm=" + Uri.encode(passwordConfirm) + "&phone=" + Uri.encode(phone) + "&email=" + Uri.encode(email);
		// only the endpoint is logged, never the credentials
		Log.e("xmlreg", url.substring(0, url.indexOf('?') + 1));
		ApiClient api = new ApiClient();
		String xmlString = api.fetch(url);
		Document doc = null;
		try {
			doc = api.parseXml(xmlString);
		} catch (DOMException ignored) {
		}
		if (doc != null) {
			NodeList categories = doc.getElementsByTagName("register");
			for (int i1 = 0; i1 < categories.getLength(); i1++) {
				Element cat = (Element) NodeListUtil.itemAt(categories, i1);
				// Each register element overwrites result[0], so the last one decides the outcome.
				result[0] = api.getElementText(cat, "result");
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The comparison is written with the literal first, so a null result takes the error
		// branch.
		if("ok".equals(this.result[0])){
			Toast toast = Toast.makeText(activity.getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG);
			toast.show();
			activity.finish();

		}
		else {

			activity.txtErr.setText(this.result[0]);
			activity.txtErr.setVisibility(View.VISIBLE);

		}
	}
}
