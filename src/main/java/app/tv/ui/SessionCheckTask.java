/*
 * Checks in the background whether the session is still valid and, if not, logs the user out and
 * returns to the start screen. doInBackground calls the keepalive endpoint with the app version
 * and the static session token. It stores the result text of the last sdata element in
 * sessionStatus[0], which onPostExecute reads afterwards on the UI thread.
 */
package app.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.uflix.appv2.R;

import java.util.Timer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SessionCheckTask extends AsyncTask {

    public final HomeActivity activity;
    public final String[] sessionStatus;

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        String status = sessionStatus[0];
        try {
            // Anything other than ok counts as expired. A null status makes equals throw, which
            // the catch below only prints, so no logout happens in that case.
            if (!status.equals("ok")) {

                Toast.makeText(activity.getApplicationContext(), "Session Expired, please log in again", Toast.LENGTH_LONG).show();
                // The shared refresh timer, when one exists, is cancelled before logout so it runs
                // no further scheduled tasks.
                Timer timer = HomeActivity.refreshTimer;
                if (timer != null) {
                    timer.cancel();

                }
                activity.logout();
                // Both the activity held in currentActivity and this task's activity are finished,
                // and MainActivity is started in between.
                HomeActivity.currentActivity.finish();
                Intent i = new Intent(activity.getApplicationContext(), MainActivity.class);
                activity.startActivity(i);
                activity.finish();

            }

        } catch (Exception e) {
            System.out.println("Error " + e.getMessage());
        }
    }



    public SessionCheckTask(HomeActivity activity, String[] sessionStatus) {
        this.activity = activity;
        this.sessionStatus = sessionStatus;


    }

    @Override

    public Object doInBackground(Object[] params) {
        ApiClient httpClient = new ApiClient();

        // Making a request to url and getting response
        String xml = httpClient.fetch(activity.getResources().getString(R.string.api_url) + "user/keepalive/?appversion="+ MainActivity.ver + "&user_loggedsession=" + HomeActivity.sessionToken);

        Document doc = null;
        try {
            doc = httpClient.parseXml(xml);

        } catch (DOMException e) {
        }

        if (doc != null) {

            NodeList nl = doc.getElementsByTagName("sdata");

            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);

                sessionStatus[0] = httpClient.getElementText(e, "result");

            }

        }

        return null;
    }




    }
