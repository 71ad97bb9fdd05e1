/*
 * Loads the signed-in user's account summary in the background and copies it into the settings
 * screen. doInBackground fetches the summary XML for OtherSetting.sessionId, keeps the raw reply
 * in settings.saveAccountResponse and adds one map per packages element to the caller's results
 * list. onPostExecute then runs on the UI thread. It fills the name, phone, email and contact
 * views from the first map and switches the payment layouts when allow_tm is "0". The results list
 * is shared with the caller and is only appended to and read here, never cleared.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountSummaryTask extends AsyncTask<Object, Void, Object> {
    public final OtherSetting settings;
    public final ArrayList results;

    public AccountSummaryTask(OtherSetting settings, ArrayList results) {
        this.settings = settings;
        this.results = results;
    }
    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();

        StringBuilder builder = new StringBuilder();
        // The builder is given the api_url resource and the summary path, and the session id
        // appended next becomes the user_loggedsession query value.
        LogHelper.appendResourceString(settings, R.string.api_url, builder, "user/summary/?user_loggedsession=");
        settings.saveAccountResponse = apiClient.fetch(
                builder.append(OtherSetting.sessionId)
                        .toString());

        Log.e("XML", String.valueOf(settings.saveAccountResponse));

        // แปลง XML string เป็น Document
        Document doc = null;
        // A DOMException leaves doc null, so nothing is added to results, and with an empty list
        // onPostExecute returns early.
        try {
            doc = apiClient.parseXml(settings.saveAccountResponse);
        } catch (DOMException e) {
        }

        if (doc != null) {
            NodeList channels = doc.getElementsByTagName("packages");
            for (int i = 0; i < channels.getLength(); i++) {
                Element channel = (Element)channels.item(i);

                // Each map holds the same five keys. With two packages elements there are two
                // maps, but onPostExecute reads only the first.
                HashMap<String, String> map = new HashMap<>();

                // ดึงข้อมูลจาก node ต่างๆ
                map.put("username", apiClient.getElementText(channel, "username"));
                map.put("phone", apiClient.getElementText(channel, "phone"));
                map.put("email", apiClient.getElementText(channel, "email"));
                map.put("allow_tm", apiClient.getElementText(channel, "allow_tm"));
                map.put("contact_details", apiClient.getElementText(channel, "contact_details"));

                results.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        // nothing to show when the summary could not be loaded
        if (results.isEmpty()) {
            return;
        }
        // Index 0 is the first element parsed by this task only when results started out empty,
        // because this task appends rather than replaces.
        String userName = (String) ((HashMap) results.get(0)).get("username");
        String userPhone = (String) ((HashMap) results.get(0)).get("phone");
        String userEmail = (String) ((HashMap) results.get(0)).get("email");

        settings.resellerContactText.setText(
                (String) ((HashMap) results.get(0)).get("contact_details"));
        settings.nameText.setText(new StringBuilder().append(userName));
        settings.phoneText.setText(new StringBuilder().append(userPhone));
        settings.emailInput.setText(new StringBuilder().append(userEmail));

        String allow_tm = (String) ((HashMap) results.get(0)).get("allow_tm");
        // With "0" the detail layout is shown and the three payment layouts are hidden, and two of
        // them also lose focus so focus navigation cannot land on them. Any other value leaves the
        // layouts as they were.
        if(allow_tm.equals("0")){
            settings.detailPayCLayout.setVisibility(View.VISIBLE);
            settings.lnPayCLayout.setVisibility(View.GONE);
            settings.lnPayTmLayout.setVisibility(View.GONE);
            settings.lnPayQrLayout.setVisibility(View.GONE);
            settings.lnPayCLayout.setFocusable(false);
            settings.lnPayTmLayout.setFocusable(false);
        }
    }
}
