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
                if (Objects.equals((packagesActivity).screenType, "phone")) {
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
                if (Objects.equals((packagesActivity2).screenType, "phone")) {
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
                PackagesActivity packagesActivity3 = activity;
                (packagesActivity3).packageQrImage.setVisibility(View.GONE);
                packagesActivity3.bannerQrImage.setVisibility(View.GONE);
                packagesActivity3.qrLoading.setVisibility(View.VISIBLE);
                String str = (((packagesActivity3.getResources().getString(R.string.api_url) + "user/payment/qr/?") + "user_loggedsession=") + packagesActivity3.session) + "&package_code=ALL";
                String[] strArr = new String[1];
                String[] strArr2 = new String[1];
                new PaymentQrTask2(packagesActivity3, str, strArr, strArr2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packagesActivity3);
                return;
        }
    }
}
