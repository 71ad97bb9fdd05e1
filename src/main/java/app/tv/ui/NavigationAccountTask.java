/*
 * Fetches the signed-in user's package summary in the background and shows it in the account label
 * once done. doInBackground calls the user summary endpoint with the static session token and
 * stores the pack_recap_v3 text of the last packages element in results[0]. onPostExecute then
 * runs on the UI thread and turns each pipe into a space. It keeps the outcome in the shared
 * static lastTitle and writes it to the tablet label or to the phone navigation header.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NavigationAccountTask extends AsyncTask {

    public final HomeActivity activity;
    public final String[] results;
    public final TextView packageText;

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // results[0] must be non-null here, either from the reply or preset by the caller, since
        // replace is called on it; a summary A|B becomes A B.
        HomeActivity.lastTitle = results[0].replace("|", " ");



        if (HomeActivity.screenType.equals("tablet")) {
            packageText.setText(HomeActivity.lastTitle);
        } else {

            NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

            navigationView.setNavigationItemSelectedListener(activity);

            View header = navigationView.getHeaderView(0);

            activity.heroLabel = (TextView) header.findViewById(R.id.accountText_phone_package);
            activity.heroLabel.setText(HomeActivity.lastTitle);

        }

    }

    public NavigationAccountTask(HomeActivity activity, String[] results, TextView packageTV) {
        this.activity = activity;
        this.results = results;
        this.packageText = packageTV;


    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient httpClient = new ApiClient();

        // Making a request to url and getting response
        String xml = httpClient.fetch(activity.getResources().getString(R.string.api_url) + "user/summary/?" + "user_loggedsession=" + HomeActivity.sessionToken);

        Document doc = null;
        try {
            doc = httpClient.parseXml(xml);

        } catch (DOMException e) {
        }

        if (doc != null) {

            NodeList nl = doc.getElementsByTagName("packages");

            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);

                results[0] = httpClient.getElementText(e, "pack_recap_v3");

            }

        }

        return null;
    }




    }
