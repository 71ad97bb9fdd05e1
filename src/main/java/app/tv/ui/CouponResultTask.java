/*
 * Sends a coupon or top-up request to a given URL and shows the server's verdict on the packages
 * screen. The background step parses each data element of the XML reply into the caller's
 * one-element result and status arrays. onPostExecute branches on status: "success" shows a
 * confirmation dialog, and any other status shows the result text inline. Once the status is
 * final, it also stops the activity's refresh timer.
 */
package app.tv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CouponResultTask extends AsyncTask {
    public final PackagesActivity activity;

    /**
     * result holds the message and status holds the outcome keyword; doInBackground fills both
     * before onPostExecute reads them.
     */
    public final String url; public final String[] result; public final String[] status;

    public CouponResultTask(PackagesActivity packagesActivity, String url, String[] result, String[] status) {
        this.activity = packagesActivity;
        this.url = url;
        this.result = result;
        this.status = status;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String data = apiClient.fetch(this.url);

        Document document = null;
        try {
           document = apiClient.parseXml(data);
        } catch (DOMException e) {

        }
       if (document != null) {
            NodeList nl = document.getElementsByTagName("data");
           // Later data elements overwrite earlier ones, so only the last element's values reach
           // the UI.
           for (int i = 0; i < nl.getLength(); i++) {
              Element e = (Element) nl.item(i);

                result[0] = apiClient.getElementText(e, "result");
             status[0] = apiClient.getElementText(e, "status");
            }
       }
        return null;
    }

    @Override
    public void onPostExecute(Object o) {

        super.onPostExecute(o);
       if (status[0].equals("success")) {
           AlertDialog.Builder tmAlert = new AlertDialog.Builder(this.activity);
           tmAlert.setTitle("TrueMoney Topup");
            tmAlert.setMessage("Your order has been processed successfully");

            tmAlert.setNegativeButton(this.activity.getResources().getString(R.string.generic_ok), null);

           AlertDialog alert = tmAlert.create();
           alert.show();
           // On phones the dialog is widened to the full screen width, while its height still
           // wraps the content.
           if (Objects.equals(this.activity.screenType, "phone"))
              alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
          // The dialog's buttons are available only after show(), which is why styling happens
          // after the dialog is displayed; focusing the button lets a remote control confirm at
          // once.
          final Button negBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            negBtn.requestFocus();
            negBtn.setLayoutParams(this.activity.buttonParams);
           negBtn.setBackgroundResource(R.drawable.buttons);

        }
        else
        {
           // Any status other than "success", including "danger", shows the server message in the
           // inline text view.
           this.activity.tmResultText.setVisibility(View.VISIBLE);
            this.activity.tmResultText.setText(this.result[0]);
        }

       // Only "success" and "danger" end the timer; any other status leaves it running so it fires
       // again.
       if (this.status[0].equals("success") || this.status[0].equals("danger"))
          this.activity.refreshTimer.cancel();
    }
}
