/*
 * Handles further settings-screen clicks chosen by an action code: 0 returns to the main settings
 * panel, 1 opens PackagesActivity, 2 opens the coupon detail panel, and any other code submits the
 * entered coupon. Submission builds the coupon endpoint URL from the static session id and the
 * code. It then hands that URL to AccountUpdateTask with a fresh one-element result array.
 */
package app.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

public final class SettingsClickListener3 implements View.OnClickListener {
    public final int action;
    public final OtherSetting settings;

    public SettingsClickListener3(OtherSetting settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                settings.settingLayout.setVisibility(View.VISIBLE);
                settings.editPinLayout.setVisibility(View.GONE);
                settings.accountLayout.setVisibility(View.GONE);
                settings.topUpLayout.setVisibility(View.GONE);
                settings.packagesLayout.setVisibility(View.GONE);
                settings.helpLayout.setVisibility(View.GONE);
                settings.settingButton.requestFocus();
                MainMenuController.openTarget="";
                break;
            }
            case 1: {
                settings.startActivity(new Intent(settings.getApplicationContext(), PackagesActivity.class));
                break;
            }
            case 2: {
                // Showing the detail hides the coupon row and the payTm panel. The row's
                // focusability stays off until SettingsActionListener code 3 restores it.
                settings.detailPayCLayout.setVisibility(View.VISIBLE);
                settings.lnPayCLayout.setVisibility(View.GONE);
                settings.payTmLayout.setVisibility(View.GONE);
                settings.closeImage.setVisibility(View.VISIBLE);
                // Focus moves to the close image, the control that has just been made visible.
                settings.closeImage.requestFocus();
                settings.lnPayCLayout.setFocusable(false);
                break;
            }
            default: {
                OtherSetting settings = this.settings;
                String account = settings.payCInput.getText().toString();
                // An empty code never reaches the network; the user sees a short toast instead.
                if (!account.equals("")){
                    String tmURL=settings.getResources().getString(R.string.api_url)+"user/payment/coupon/submit/?user_loggedsession="+OtherSetting.sessionId+"&code="+account;
                    // The full URL carries the session and the coupon code, so only the endpoint is logged
                    Log.e("xmlurl",settings.getResources().getString(R.string.api_url)+"user/payment/coupon/submit/");
                    String[] accountUpdate=new String[1];
                    AccountUpdateTask task = new AccountUpdateTask(settings, tmURL, accountUpdate);
                    // THREAD_POOL_EXECUTOR lets this task run alongside other tasks instead of
                    // queueing behind them on the serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
                }
                else{
                    Toast.makeText(settings.getApplicationContext(),"Please Your Enter Code",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
