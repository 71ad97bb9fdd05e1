/*
 * Fetches the user summary for the current session and uses it to choose between payment options
 * on the payment screen. In the background, each "packages" element becomes a map holding its
 * allow_tm text, appended to the shared list. On the UI thread, only the first map is consulted:
 * allow_tm "0" shows the card detail layout and hides both payment buttons. An empty list or any
 * other value leaves the screen unchanged.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserSummaryTask extends AsyncTask<Object, Object, Object> {
    /**
     * Receives one HashMap per "packages" element, keyed "allow_tm"; entries already present stay
     * in front.
     */
    public final ArrayList packages;
    public final ActivityPay_phone activity;
    public UserSummaryTask(ActivityPay_phone activity,ArrayList packages)
    {
        this.activity=activity;
        this.packages=packages;
    }
    @Override
    public Object doInBackground(Object[] args)
    {

        ApiClient httpXmlClient=new ApiClient();
        String xmlurl2 ="";

        xmlurl2+=activity.getResources().getString(R.string.api_url);
        // The request is api_url + "user/summary/?user_loggedsession=" + the static session value.
        xmlurl2+="user/summary/?user_loggedsession="+ActivityPay_phone.session;

        String xml=httpXmlClient.fetch(xmlurl2);
        // String.valueOf turns a null reply into the text "null", so the log call always gets a
        // string.
        Log.e("XML",String.valueOf(xml));
        Document doc=null;
        try {
            doc=httpXmlClient.parseXml(xml);
        }
        catch(DOMException e)
        {

        }

        if(doc!=null)
        {
            NodeList _packages=doc.getElementsByTagName("packages");
            for(int i=0;i<_packages.getLength();i++)
            {
                Element _package=(Element)_packages.item(i);
                HashMap map=new HashMap();
                map.put("allow_tm",httpXmlClient.getElementText(_package,"allow_tm"));
                packages.add(map);
            }

        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // nothing to show when the summary could not be loaded
        if (packages.isEmpty()) {
            return;
        }
        // The first entry's allow_tm must be non-null, or equals throws NullPointerException.
        if(((String)(((HashMap)packages.get(0)).get("allow_tm"))).equals("0"))
        {
            activity.cardDetailLayout.setVisibility(View.VISIBLE);
            activity.payTmButton.setVisibility(View.GONE);
            activity.payCardButton.setVisibility(View.GONE);
        }
    }
}
