/*
 * Checks the state of a QR payment through a caller-supplied URL and reacts to it. The background
 * step copies the result and status texts of the response's data element into the two holders.
 * onPostExecute shows a confirmation dialog on success and stops the activity's listTimer once the
 * status is success or danger.
 */
package app.tv.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Button;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QrPaymentTask extends AsyncTask {
    public final PackagesActivity activity;
    public final String[] resultHolder;
    public final String url;
    public final String[] statusHolder;

    public QrPaymentTask(PackagesActivity packagesActivity, String str, String[] result, String[] status) {
        this.activity = packagesActivity;
        this.url = str;
        this.resultHolder = result;
        this.statusHolder = status;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        ApiClient apiClient = new ApiClient();
        String xml = apiClient.fetch(this.url);
        Document document = null;
        try {
            document = apiClient.parseXml(xml);
        } catch (DOMException e) {

        }
        if (document != null) {
            NodeList elementsByTagName = document.getElementsByTagName("data");
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                Element element = (Element) elementsByTagName.item(i);
                // With several data elements, the last one sets both holders.
                this.resultHolder[0] = apiClient.getElementText(element, "result");
                this.statusHolder[0] = apiClient.getElementText(element, "status");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        // statusHolder[0] must be non-null by now, from the response or the caller, or equals
        // throws.
        if (statusHolder[0].equals("success")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("QR Payment");
            builder.setMessage("Your order has been processed successfully");
            builder.setNegativeButton(this.activity.getResources().getString(R.string.generic_ok), null);
            AlertDialog create = builder.create();
            create.show();
            if (Objects.equals(this.activity.screenType, "phone")) {
                Window dialogWindow = create.getWindow();
                // On phone screens the dialog spans the full width (-1 is MATCH_PARENT) and wraps
                // its content in height (-2 is WRAP_CONTENT); this is set after show, once the
                // window is laid out.
                dialogWindow.setLayout(-1, -2);
            }
            // -2 is the negative button, here the OK button; getButton is called after show
            // because the dialog's buttons exist only then.
            Button button = create.getButton(-2);
            button.requestFocus();
            button.setLayoutParams(this.activity.buttonParams);
            button.setBackgroundResource(R.drawable.buttons);
        }
        if (statusHolder[0].equals("success") || statusHolder[0].equals("danger")) {
            // Any other status leaves listTimer running.
            activity.listTimer.cancel();
        }
    }
}
