/*
 * Checks an entered PIN with the server and, when it is accepted, enables private mode. The
 * background step sends the PIN and the static session to the user/pin endpoint and stores the
 * pinresult text in the caller's one-element array. onPostExecute either saves the enabled flag
 * and closes the screen, or shows a hint and clears the input.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.PinActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PinVerifyTask extends AsyncTask {

    public final PinActivity activity;

    public final String pin; public final String[] result;

    public PinVerifyTask(PinActivity activity, String pin, String[] result) {
        this.activity = activity;
        this.pin = pin;
        this.result = result;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String data = apiClient.fetch(activity.getResources().getString(R.string.api_url) + "user/pin/?pin=" + this.pin + "&user_loggedsession=" + PinActivity.session);
        Document document = null;
        try {
            document = apiClient.parseXml(data);
        } catch (DOMException e) {

        }

        if (document != null) {
            NodeList nl = document.getElementsByTagName("userpin");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) NodeListUtil.itemAt(nl, i);
                // Each userpin element overwrites slot 0, so the last one decides.
                result[0] = apiClient.getElementText(e, "pinresult");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Only the exact text "1" counts as accepted.
        if (result[0].equals("1"))
        {
            this.activity.pinHintText.setVisibility(View.INVISIBLE);
            this.activity.privateEnabled=true;
            // The flag is set on the activity and also persisted under private_enabled. commit()
            // writes synchronously, so the value is stored before finish() closes the screen.
            SharedPreferences.Editor editor = this.activity.getSharedPreferences("ihdfiveUserInfo",Context.MODE_PRIVATE).edit();
            editor.putBoolean("private_enabled", this.activity.privateEnabled);
            editor.commit();
            this.activity.finish();
        }
        else{
            // The hint is shown and the PIN box is emptied, leaving the screen open for another
            // attempt.
            this.activity.pinHintText.setVisibility(View.VISIBLE);
            this.activity.pinInput.setText("");
        }
    }
}
