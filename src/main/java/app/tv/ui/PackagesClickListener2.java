/*
 * Switches the detail panes of the packages screen and submits coupons. Kinds 0 and 1 make the QR
 * pane or the package pane the single visible detail pane, hiding the agent, TM and coupon panes,
 * and on phones swap the left column for the content area. Any other kind reads the coupon field
 * and, if it is not empty, sends it to the coupon submit endpoint through an UpdateAccountTask.
 */
package app.tv.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import java.util.Objects;

public final class PackagesClickListener2 implements View.OnClickListener {

    public final int kind;
    public final PackagesActivity activity;

    public PackagesClickListener2(PackagesActivity packagesActivity, int kind) {
        this.kind = kind;
        this.activity = packagesActivity;
    }

    @Override
    public final void onClick(View view) {
        PackagesActivity packagesActivity;

        switch (kind) {
            case 0: {
                packagesActivity = this.activity;
                // On phones only one column is shown at a time, so the menu column is hidden and
                // the content area shown before a pane is picked.
                if (Objects.equals(packagesActivity.screenType, "phone")) {
                    packagesActivity.columnLeftLayout.setVisibility(View.GONE);
                    packagesActivity.contentLayout.setVisibility(View.VISIBLE);
                }
                // Exactly one of the five detail panes is left visible.
                packagesActivity.agentDetailsLayout.setVisibility(View.GONE);
                packagesActivity.qrDetailsLayout.setVisibility(View.VISIBLE);
                packagesActivity.tmDetailsLayout.setVisibility(View.GONE);
                packagesActivity.couponDetailsLayout.setVisibility(View.GONE);
                packagesActivity.packageDetailsLayout.setVisibility(View.GONE);
                return;
            }
            case 1: {
                packagesActivity = this.activity;
                if (Objects.equals(packagesActivity.screenType, "phone")) {
                    packagesActivity.columnLeftLayout.setVisibility(View.GONE);
                    packagesActivity.contentLayout.setVisibility(View.VISIBLE);
                }
                packagesActivity.agentDetailsLayout.setVisibility(View.GONE);
                packagesActivity.qrDetailsLayout.setVisibility(View.GONE);
                packagesActivity.tmDetailsLayout.setVisibility(View.GONE);
                packagesActivity.couponDetailsLayout.setVisibility(View.GONE);
                packagesActivity.packageDetailsLayout.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                packagesActivity = this.activity;
                String s = String.valueOf(packagesActivity.couponNumberInput.getText());
                // Only an empty field is refused; a field of spaces passes and is sent as it is.
                if (!s.equals("")) {
                    // Uri.encode percent-encodes the code so a space or & in it cannot break the
                    // query string; for example "AB 1&2" becomes "AB%201%262".
                    String submitCouponUrl = packagesActivity.getResources().getString(R.string.api_url) + "user/payment/coupon/submit/?user_loggedsession=" + packagesActivity.session + "&code=" + Uri.encode(s);
                    Log.d("xmlurl", submitCouponUrl);
                    // A fresh one-element array per submission, passed to the task as its result
                    // slot.
                    String[] submitCouponResult = new String[1];
                    UpdateAccountTask updateAccountTask = new UpdateAccountTask(packagesActivity, submitCouponUrl, submitCouponResult);
                    // The thread pool executor lets this request run alongside other AsyncTasks
                    // instead of waiting behind them on the default serial executor.
                    updateAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packagesActivity);
                    return;
                }
                Toast.makeText(packagesActivity.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
