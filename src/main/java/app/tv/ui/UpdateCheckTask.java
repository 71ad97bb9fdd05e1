/*
 * Fetches the version XML named by the version_url resource and copies last_version_v2 and
 * changelog from app elements into the caller's arrays. On the UI thread the fetched number is
 * compared with MainActivity.ver. If it is newer, upToDate is cleared and a dialog shows the
 * changelog with styled no and ok buttons. Otherwise upToDate is set, and login either starts at
 * once or waits on the login button.
 */
package app.tv.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.uflix.appv2.R;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateCheckTask extends AsyncTask {
	public final MainActivity activity;
	public final String[] changelog;
	public final String[] latestVersion;

	public UpdateCheckTask(MainActivity activity, String[] latestVersion, String[] changelog) {
		this.activity = activity;
		this.latestVersion = latestVersion;
		this.changelog = changelog;
	}

	@Override
	public Object doInBackground(Object[] arg0) {
		ApiClient api = new ApiClient();
		String xmlUrl = activity.getResources().getString(R.string.version_url);
		String xml = api.fetch(xmlUrl);
		Log.e("XML", String.valueOf(xml));
		Document doc = null;
		try {
			doc = api.parseXml(xml);
		} catch (DOMException ignored) {
		}
		if (doc != null) {
			NodeList lists = doc.getElementsByTagName("app");
			for (int i = 0; i < lists.getLength(); ++i) {
				Element ela = (Element) NodeListUtil.itemAt(lists, i);
				latestVersion[0] = api.getElementText(ela, "last_version_v2");
				changelog[0] = api.getElementText(ela, "changelog");
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object obj) {
		super.onPostExecute(obj);
		// no version known (the check failed): go on with this one
		Integer userVersion = latestVersion[0] == null || !latestVersion[0].matches("\\d+") ? MainActivity.ver : Integer.valueOf(latestVersion[0]);
		activity.pb.setVisibility(View.GONE);
		activity.buttonlayout.setVisibility(View.VISIBLE);
		// Strictly greater: an equal version counts as up to date.
		if (MainActivity.ver < userVersion) {
			HomeActivity.upToDate = false;
			activity.buttonlayout.setVisibility(View.VISIBLE);
			String changelogTxt = changelog[0];
			// Pipes become <br> before Html.fromHtml, so a|b turns into two lines. toString keeps
			// the text and drops any styling.
			changelogTxt = changelogTxt.replace("|", "<br>");
			String mes = activity.getResources().getString(R.string.new_version_text) + changelogTxt;
			mes = Html.fromHtml(mes).toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getResources().getString(R.string.new_version_title));
			builder.setMessage(mes);
			builder.setNegativeButton(activity.getResources().getString(R.string.generic_no), new DialogYesNoListener(this, 1));
			builder.setPositiveButton(activity.getResources().getString(R.string.generic_ok), new PositiveButtonListener(this, 0));
			AlertDialog alert = builder.create();
			alert.show();
			if (Objects.equals(activity.screenType, "phone")) {
				// On phones the dialog fills the screen width while its height still wraps its
				// content.
				alert.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			// getButton only returns the buttons once the dialog has been shown, which is why they
			// are styled after show.
			Button noButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
			Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			noButton.requestFocus();
			noButton.setLayoutParams(activity.btnlayoutparams);
			yesButton.setLayoutParams(activity.btnlayoutparams);
			noButton.setBackgroundResource(R.drawable.buttons);
			yesButton.setBackgroundResource(R.drawable.buttons);
		} else {
			HomeActivity.upToDate = true;
			// skipAutologin decides whether attemptLogin runs at once or the user is left on a
			// focused login button.
			if (!activity.skipAutologin) {
				activity.attemptLogin();
			} else {
				activity.buttonlayout.setVisibility(View.VISIBLE);
				activity.loginBtn.requestFocus();
			}
		}
	}
}
