/*
 * Submits a payment request to url in the background and reads the result of the last udata
 * element into results[0]. If that result is ok, onPostExecute schedules a repeating task on the
 * activity's refreshTimer that starts a CouponResultTask every 10 seconds to check the payment
 * status for code. Any other result is shown in red.
 */
package app.tv.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import java.util.TimerTask;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TrueMoneySubmitTask extends AsyncTask {
   public final PackagesActivity activity;
   public final String url;
   public final String[] results;
   /**
    * Payment code passed to each status check.
    */
   public final String code;

   public TrueMoneySubmitTask(PackagesActivity activity, String url, String[] results, String code) {
      this.activity = activity;
      this.url = url;
      this.results = results;
      this.code = code;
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
            // The last udata element wins, and with none, results[0] keeps whatever the caller put
            // there.
            this.results[0] = client.getElementText(element, "result");
         }
      }

      return null;
   }

   @Override
   public void onPostExecute(Object result) {
      super.onPostExecute(result);
      // Unless the response has a udata element, the caller must seed results[0], or equals throws
      // NullPointerException.
      if (this.results[0].equals("ok")) {
         // The first check runs at once because the delay is 0. Timer.schedule throws
         // IllegalStateException on a cancelled timer, and the catch turns that into a toast and
         // closes the activity.
         try {
            // poll the payment status every 10 seconds
            this.activity.refreshTimer.schedule(new TimerTask() {
               @Override
               public void run() {
                  // Builds the URL as api_url plus the check_status path, session and code; for
                  // session S and code C it ends with user_loggedsession=S&code=C.
                  TrueMoneySubmitTask task = TrueMoneySubmitTask.this;
                  PackagesActivity packagesActivity = task.activity;
                  String paymentCode = task.code;
                  StringBuilder builder = new StringBuilder();
                  LogHelper.appendResourceString(packagesActivity, R.string.api_url, builder, "user/payment/truemoney/check_status/?user_loggedsession=");
                  String url = builder.append(packagesActivity.session).append("&code=").append(paymentCode).toString();
                  // Each tick gets new holders, so one check's results never carry over into the
                  // next.
                  String[] status = new String[1];
                  String[] message = new String[1];
                  new CouponResultTask(packagesActivity, url, status, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packagesActivity);
               }
            }, 0L, 10000L);
         } catch (Exception e) {
            Toast.makeText(this.activity.getApplicationContext(), "Cannot get Payment information", 0).show();
            this.activity.finish();
         }
      } else {
         // On failure, the server's result text itself is shown in red.
         this.activity.tmResultText.setTextColor(Color.parseColor("red"));
         this.activity.tmResultText.setText(this.results[0]);
         this.activity.tmResultText.setVisibility(View.VISIBLE);
      }

   }
}
