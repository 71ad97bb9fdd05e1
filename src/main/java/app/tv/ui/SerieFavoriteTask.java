/*
 * Asks the API whether the series shown in SerieDetails is a favourite, then sets the screen's
 * favourite flag and button label to match. The answer passes from doInBackground to onPostExecute
 * through index 0 of the caller's array. It starts as "0" and takes the isfav text of each serie
 * element in turn, so the last one wins.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.melvizo.tvapp.SerieDetails;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SerieFavoriteTask extends AsyncTask {

    public final SerieDetails details;
    public final String[] favState;

    public SerieFavoriteTask(final SerieDetails details, final String[] favState) {

        super(); // Call super() before accessing any variables

        this.details = details;
        this.favState = favState;
    }

    @Override
    public Object doInBackground(final Object[] params) {
        final ApiClient xmlfunctions = new ApiClient();
        final String xmlurl =
            details.getResources().getString(R.string.api_url)
            + "user/fav/get/serie/?serie_code="
            + details.serieCode
            + "&user_loggedsession="
            + SerieDetails.sessionId;

        final String xml = xmlfunctions.fetch(xmlurl);
        // Set before parsing, so a failed fetch, a parse error or a missing serie element all read
        // as "not a favourite".
        favState[0] = "0";
        // Only the part of the URL before "&user_loggedsession=" is logged, which leaves the
        // session value out of the log.
        Log.e("XMLURL", xmlurl.substring(0, xmlurl.indexOf("&user_loggedsession=")));
        Log.e("XML", xml);
        Document doc = null;
        try {
            doc = xmlfunctions.parseXml(xml);
        }
        catch (final DOMException e) {}
        if (doc != null) {
            final NodeList nl = doc.getElementsByTagName("serie");

            for (int i = 0; i < nl.getLength(); i++) {
                final Element e = (Element)nl.item(i);
                favState[0] = xmlfunctions.getElementText(e, "isfav");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        // Only the exact text "0" means not a favourite. Any other value, including an empty one,
        // sets the flag and shows the remove label.
        if (favState[0].equals("0")) {
            details.favorite = false;
            details.favoriteButton.setText(details.getResources().getString(R.string.addfav));
        }
        else {
            details.favorite = true;
            details.favoriteButton.setText(details.getResources().getString(R.string.remfav));
        }
    }
}
