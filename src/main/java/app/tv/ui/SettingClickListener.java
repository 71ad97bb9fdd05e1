/*
 * Click handler for the settings screen, with mode picking the action. Modes 0 and 1 switch the
 * visible panel to PIN editing or help, and mode 2 opens the payment-detail panel. Mode 3 submits
 * a voucher code check, and any other mode validates the three PIN fields and starts
 * ChangePinTask. Both network actions build the full request URL here and pass it to their task,
 * which runs on the thread pool.
 */
package app.tv.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingClickListener implements View.OnClickListener {
    public final int mode;
    public final OtherSetting settings;

    public SettingClickListener(OtherSetting settings, int mode) {
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Exactly one of the six panels stays visible, and focus moves to a button inside
                // it.
                settings.editPinLayout.setVisibility(View.VISIBLE);
                settings.settingLayout.setVisibility(View.GONE);
                settings.accountLayout.setVisibility(View.GONE);
                settings.topUpLayout.setVisibility(View.GONE);
                settings.packagesLayout.setVisibility(View.GONE);
                settings.helpLayout.setVisibility(View.GONE);
                settings.editPinButton.requestFocus();
                break;
            case 1:
                settings.editPinLayout.setVisibility(View.GONE);
                settings.settingLayout.setVisibility(View.GONE);
                settings.accountLayout.setVisibility(View.GONE);
                settings.topUpLayout.setVisibility(View.GONE);
                settings.packagesLayout.setVisibility(View.GONE);
                settings.helpLayout.setVisibility(View.VISIBLE);
                settings.helpButton.requestFocus();
                break;
            case 2:
                settings.detailPayTmLayout.setVisibility(View.VISIBLE);
                settings.lnPayTmLayout.setVisibility(View.GONE);
                settings.payCLayout.setVisibility(View.GONE);
                settings.closeImage.setVisibility(View.VISIBLE);
                settings.closeImage.requestFocus();
                // The list layout is hidden and made unfocusable, so focus stays on closeImage.
                settings.lnPayTmLayout.setFocusable(false);
                break;
            case 3:
                String code_s = settings.payTmInput.getText().toString();
                // An empty code shows a toast instead; a non-empty code is Uri-encoded into the
                // URL.
                if (!code_s.equals("")) {
                    String xmlURL = settings.getResources().getString(R.string.api_url) + "user/payment/truemoney/check_status/?user_loggedsession=" + OtherSetting.sessionId + "&code=" + Uri.encode(code_s);
                    Log.e("xmlurl", settings.getResources().getString(R.string.api_url) + "user/payment/truemoney/check_status/");
                    new VoucherSubmitTask(settings, xmlURL, new String[1], new String[1], code_s).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
                    return;
                }
                Toast.makeText(settings.getApplicationContext(), "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Clears the previous message before validating again.
                settings.pinErrorTextV.setText("");
                String oldPin = settings.oldPinEditTextIV.getText().toString();
                String newPin = settings.newPinEditTextIV.getText().toString();
                String confirmPin = settings.cPinEditTextIV.getText().toString();
                // With all three fields filled, only a new PIN equal to the confirmation is sent;
                // the PINs go into the URL without encoding.
                if (!oldPin.equals("") && !newPin.equals("") && !confirmPin.equals("")) {
                    if (!newPin.equals(confirmPin)) {
                        settings.cPinEditTextIV.setError("PIN is not match ");
                        return;
                    }
                    String xmlURL2 = settings.getResources().getString(R.string.api_xml_url) + "new/user/vipcode/update/?user_loggedsession=" + OtherSetting.sessionId + "&oldcode=" + oldPin + "&newcode=" + newPin;
                    Log.e("xmlurl", settings.getResources().getString(R.string.api_xml_url) + "new/user/vipcode/update/");
                    ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
                    new ChangePinTask(settings, xmlURL2, dataList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
                    return;
                } else if (newPin.equals("") && !confirmPin.equals("")) {
                    settings.newPinEditTextIV.setError("PIN is empty");
                    return;
                } else if (!newPin.equals("") && confirmPin.equals("")) {
                    settings.cPinEditTextIV.setError("PIN is empty");
                    return;
                } else if (!oldPin.equals("") || newPin.equals("") || confirmPin.equals("")) {
                    if (!oldPin.equals("") || newPin.equals("") || !confirmPin.equals("")) {
                        // All three empty marks every field. With only the old PIN filled, e.g.
                        // "1234", "", "", it returns without any message.
                        if (oldPin.equals("") && newPin.equals("") && confirmPin.equals("")) {
                            settings.oldPinEditTextIV.setError("PIN is empty");
                            settings.newPinEditTextIV.setError("PIN is empty");
                            settings.cPinEditTextIV.setError("PIN is empty");
                            return;
                        }
                        return;
                    }
                } else {
                    settings.oldPinEditTextIV.setError("PIN is empty");
                    return;
                }
                settings.cPinEditTextIV.setError("PIN is empty");
                return;
        }
    }
}
