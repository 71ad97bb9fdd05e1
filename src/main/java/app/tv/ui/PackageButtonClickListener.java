/*
 * Click handler for the packages screen, where mode picks the action. Modes 0 and 1 switch the
 * detail panel, showing the agent panel or the coupon panel and hiding the other four. When
 * screenType is phone they first swap the left column for the content area. Any other mode hides
 * both QR images, shows a loading indicator and starts PaymentQrTask2 to fetch a QR covering all
 * packages.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import java.util.Objects;

public final class PackageButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final PackagesActivity activity;

    public PackageButtonClickListener(PackagesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                PackagesActivity packagesActivity = activity;
                // Objects.equals accepts a null screenType, which is then treated as not phone.
                if (Objects.equals(packagesActivity.screenType, "phone")) {
                    packagesActivity.columnLeftLayout.setVisibility(View.GONE);
                    packagesActivity.contentLayout.setVisibility(View.VISIBLE);
                }
                packagesActivity.agentDetailsLayout.setVisibility(View.VISIBLE);
                packagesActivity.qrDetailsLayout.setVisibility(View.GONE);
                packagesActivity.tmDetailsLayout.setVisibility(View.GONE);
                packagesActivity.couponDetailsLayout.setVisibility(View.GONE);
                packagesActivity.packageDetailsLayout.setVisibility(View.GONE);
                return;
            case 1:
                PackagesActivity packagesActivity2 = activity;
                if (Objects.equals(packagesActivity2.screenType, "phone")) {
                    packagesActivity2.columnLeftLayout.setVisibility(View.GONE);
                    packagesActivity2.contentLayout.setVisibility(View.VISIBLE);
                }
                packagesActivity2.agentDetailsLayout.setVisibility(View.GONE);
                packagesActivity2.qrDetailsLayout.setVisibility(View.GONE);
                packagesActivity2.tmDetailsLayout.setVisibility(View.GONE);
                packagesActivity2.couponDetailsLayout.setVisibility(View.VISIBLE);
                packagesActivity2.packageDetailsLayout.setVisibility(View.GONE);
                return;
            default:
                activity.packageQrImage.setVisibility(View.GONE);
                activity.bannerQrImage.setVisibility(View.GONE);
                activity.qrLoading.setVisibility(View.VISIBLE);
                // Example: a session of abc gives api_url followed by
                // user/payment/qr/?user_loggedsession=abc&package_code=ALL.
                String qrUrl = (((activity.getResources().getString(R.string.api_url) + "user/payment/qr/?") + "user_loggedsession=") + activity.session) + "&package_code=ALL";
                // One-element arrays give the task mutable slots for a QR image and a transaction
                // id.
                String[] qrImage = new String[1];
                String[] txnId = new String[1];
                // THREAD_POOL_EXECUTOR lets this request run in parallel with other tasks instead
                // of waiting on the serial executor.
                new PaymentQrTask2(activity, qrUrl, qrImage, txnId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                return;
        }
    }
}
