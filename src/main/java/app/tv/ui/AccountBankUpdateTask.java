/*
 * Sends a request to the given URL on a background thread, reads the reply as XML and reports the
 * outcome on the bank account screen. The one-element result array carries the answer between the
 * two phases: doInBackground writes the server's result text into slot 0. AsyncTask then runs
 * onPostExecute on the UI thread, which reads that slot and either closes the screen or shows the
 * text as an error.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.AccountPayBank;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountBankUpdateTask extends AsyncTask {
    public final AccountPayBank bank;
    public final String url;


    public final  String[] result;




    public AccountBankUpdateTask(AccountPayBank activity, String url, String[] result) {
        this.bank = activity;
        this.url = url;
        this.result = result;


    }





    @Override

    public Object doInBackground(Object[] params) {
        ApiClient httpClient = new ApiClient();

        // Making a request to url and getting response



        String xml = httpClient.fetch(url);

        Document doc = null;
        try {
            // A DOMException leaves doc null, so nothing is written and result[0] keeps whatever
            // the caller put there.
            doc = httpClient.parseXml(xml);

        } catch (DOMException e) {
        }

        if (doc != null) {

            NodeList nl = doc.getElementsByTagName("data");

            // Each data element overwrites slot 0, so when there are several the last one wins.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) NodeListUtil.itemAt(nl, i);

                result[0] = httpClient.getElementText(e, "result");

            }

        }

        return null;
    }
    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if ("ok".equals(this.result[0])) {
            bank.errorView.setVisibility(View.INVISIBLE);
            Toast.makeText(bank.getApplicationContext(),"Your Account has Been updated", Toast.LENGTH_LONG).show();
            bank.finish();
        }else{
            bank.errorView.setText(this.result[0]);
            bank.errorView.setVisibility(View.VISIBLE);
        }



    }
}
