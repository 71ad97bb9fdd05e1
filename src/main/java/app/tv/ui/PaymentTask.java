/*
 * Fetches a payment check from the URL and copies the result message and status of each data
 * element into two caller-owned one-slot arrays; the last element wins. On the UI thread it always
 * shows the message in the QR error text. When the status is "success", it also shows a
 * confirmation dialog with a styled OK button and finishes the activity.
 */
package app.tv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.melvizo.tvapp.ActivityPay_phone;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentTask extends AsyncTask {
    /**
     * The index of the single slot used in both holder arrays.
     */
    public static final int DEFAULT_CODE = 0;
    public final ActivityPay_phone activity;
    public final String url;
    public final String[] messageHolder;
    public final String[] statusHolder;

    public PaymentTask(ActivityPay_phone activity, String url, String[] messageHolder, String[] statusHolder) {
        this.activity = activity;
        this.url = url;
        this.messageHolder = messageHolder;
        this.statusHolder = statusHolder;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xml = client.fetch(url);
        Document document = null;
        try { document = client.parseXml(xml); } catch (DOMException ignored) { }
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("data");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                messageHolder[DEFAULT_CODE] = client.getElementText(element, "result");
                statusHolder[DEFAULT_CODE] = client.getElementText(element, "status");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        activity.qrErrorText.setVisibility(View.VISIBLE);
        activity.qrErrorText.setText(messageHolder[DEFAULT_CODE]);
        // If no data element arrived, statusHolder keeps the caller's initial value, and that
        // value is what gets compared here.
        if (statusHolder[DEFAULT_CODE].equals("success")) {
            // toString keeps only the text of the parsed HTML, so the message shows its line
            // breaks but not the color or bold spans.
            String successHtml = Html.fromHtml("<font color='#ffffff'><b>" + "Payment Success!" + "</b><br><br>" + "Your package has been activated" + "</font>").toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(successHtml);
            // The label is passed as the Spanned itself, so unlike the message it keeps its font
            // color.
            builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_ok) + "</font>"), null);
            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton only returns the button once the dialog has been shown, so the styling
            // must come after show().
            Button okButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            okButton.setBackgroundColor(Color.parseColor("#333333"));
            okButton.setFocusable(true);
            // Focus changes on the OK button are handed to ButtonStateFocusListener with the
            // argument 1.
            okButton.setOnFocusChangeListener(new ButtonStateFocusListener(okButton, 1));
            activity.finish();
        }
    }
}
