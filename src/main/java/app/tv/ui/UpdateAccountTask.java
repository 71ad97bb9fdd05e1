/*
 * Sends an account update request to url in the background and reports the outcome on the UI
 * thread. The result comes from the last udata element's result child and is stored in the
 * caller's results array. An ok result hides the coupon result text, shows a toast and closes
 * PackagesActivity; any other result is shown in that text in red.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateAccountTask extends AsyncTask {
   public final PackagesActivity activity;
   public final String url;
   public final String[] results;

   public UpdateAccountTask(PackagesActivity activity, String url, String[] results) {
      this.activity = activity;
      this.url = url;
      this.results = results;
   }

   @Override
   public Object doInBackground(Object[] params) {
      ApiClient client = new ApiClient();
      String xmlString = client.fetch(this.url);
      Document doc = null;

      try {
         doc = client.parseXml(xmlString);
      } catch (DOMException e) {
      }

      if (doc != null) {
         NodeList nodes = doc.getElementsByTagName("udata");

         for(int i = 0; i < nodes.getLength(); ++i) {
            Element element = (Element)nodes.item(i);
            // The last udata element wins, and with none, results[0] keeps the caller's value.
            this.results[0] = client.getElementText(element, "result");
         }
      }

      return null;
   }

   @Override
   public void onPostExecute(Object result) {
      super.onPostExecute(result);
      // Unless the response has a udata element, results[0] must already hold a value, or equals
      // throws NullPointerException.
      if (this.results[0].equals("ok")) {
         this.activity.couponResultText.setVisibility(View.INVISIBLE);
         // Duration 1 is Toast.LENGTH_LONG.
         Toast.makeText(this.activity.getApplicationContext(), "Your Account has Been updated", 1).show();
         this.activity.finish();
      } else {
         // Shows the server's own result text so the user sees why the update failed.
         this.activity.couponResultText.setTextColor(Color.parseColor("red"));
         this.activity.couponResultText.setText(this.results[0]);
         this.activity.couponResultText.setVisibility(View.VISIBLE);
      }

   }
}
