/*
 * Handles clicks on the payment screen in one of two ways, picked by the mode given at
 * construction. Mode 0 reveals the card-detail layout and hides the three payment-option buttons.
 * Any other mode reads the code typed in the card input and submits it as a coupon through a
 * background task, or shows a toast when the field is empty.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPay_phone;
import com.uflix.appv2.R;

public final class PaymentClickListener implements View.OnClickListener {
    /**
     * 0 selects revealing the card form; every other value selects coupon submission.
     */
    public final int mode;
    public final ActivityPay_phone activity;

    public PaymentClickListener(final ActivityPay_phone context, final int m) {
        mode = m;
        activity = context;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                activity.cardDetailLayout.setVisibility(View.VISIBLE);
                activity.payTmButton.setVisibility(View.GONE);
                activity.payCardButton.setVisibility(View.GONE);
                activity.payQrButton.setVisibility(View.GONE);
                break;
            default:
                final String code = activity.cardInput.getText().toString();
                // Only a completely empty field is rejected. A code made only of spaces is still
                // submitted.
                if (!code.equals("")) {
                    // The code is appended to the URL exactly as typed, after the static session
                    // of ActivityPay_phone.
                    final String xmlurl =
                        activity.getResources()
                        .getString(R.string.api_url)
                        + "user/payment/coupon/submit/?user_loggedsession="
                        + ActivityPay_phone.session + "&code=" + code;
                    Log.e("xmlurl", xmlurl);
                    // A fresh one-element array is created for each submission and handed to
                    // CouponSubmitTask2 together with the URL.
                    final String[] pkg = new String[1];
                    final CouponSubmitTask2 packageTask =
                        new CouponSubmitTask2(activity, xmlurl, pkg);
                    packageTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, activity);
                }
                else {
                    Toast.makeText(activity.getApplicationContext(),
                        "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
