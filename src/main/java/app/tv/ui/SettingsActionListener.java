/*
 * Handles clicks on the settings screen, with the action code given at construction picking the
 * behaviour. Codes 0 and 1 switch the visible panel to account or top-up, and code 2 asks for
 * logout confirmation in a dialog. Code 3 closes whichever payment detail panel is open and resets
 * both payment forms. Any other code validates the password fields and either calls saveAccount or
 * marks the field at fault. All state lives in the OtherSetting activity, whose views this
 * listener changes directly.
 */
package app.tv.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.melvizo.tvapp.OtherSetting;
import com.uflix.appv2.R;

import java.util.Objects;

public final class SettingsActionListener implements View.OnClickListener {
    public final int action;
    public final OtherSetting settings;

    public SettingsActionListener(OtherSetting settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        // Each panel switch hides every other panel explicitly, so exactly one of the six layouts
        // stays visible, and focus moves to that panel's button.
        switch (action) {
            case 0: {
                settings.settingLayout.setVisibility(View.GONE);
                settings.editPinLayout.setVisibility(View.GONE);
                settings.accountLayout.setVisibility(View.VISIBLE);
                settings.topUpLayout.setVisibility(View.GONE);
                settings.packagesLayout.setVisibility(View.GONE);
                settings.helpLayout.setVisibility(View.GONE);
                settings.accountButton.requestFocus();
                break;
            }
            case 1: {
                settings.editPinLayout.setVisibility(View.GONE);
                settings.settingLayout.setVisibility(View.GONE);
                settings.accountLayout.setVisibility(View.GONE);
                settings.topUpLayout.setVisibility(View.VISIBLE);
                settings.packagesLayout.setVisibility(View.GONE);
                settings.helpLayout.setVisibility(View.GONE);
                settings.topUpButton.requestFocus();
                break;
            }
            case 2: {

                // The dialog is built on the activity itself. The negative button only dismisses
                // it, while OK runs PositiveButtonListener with the activity and code 1.
                AlertDialog.Builder alert = new AlertDialog.Builder(settings);
                alert.setTitle("Log Out?");
                alert.setMessage("Do you really want to logout the app?");

                alert.setNegativeButton(settings.getResources().getString(R.string.generic_no), null);

                alert.setPositiveButton(settings.getResources().getString(R.string.generic_ok), new PositiveButtonListener(settings, 1));

                final AlertDialog alertDialog = alert.create();
                alertDialog.show();

                // On phones the dialog fills the screen width, and its height wraps the content.
                if (Objects.equals(settings.screenType, "phone"))
                    alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // The buttons are fetched after show(), once they exist. Focusing the negative
                // button first makes "no" the default choice on a remote.
                final Button negBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button posBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                negBtn.requestFocus();
                negBtn.setLayoutParams(settings.layoutParams);
               posBtn.setLayoutParams(settings.layoutParams);
               negBtn.setBackgroundResource(R.drawable.buttons);
                posBtn.setBackgroundResource(R.drawable.buttons);

                break;
            }
          case 3: {
         // Both option rows become focusable again, because SettingsClickListener3 turns off focus
         // on the coupon row when it opens that row's detail.
         settings.lnPayCLayout.setFocusable(true);
         settings. lnPayTmLayout.setFocusable(true);
                // Both inputs and both error texts are cleared whichever panel was open, so the
                // next visit starts from an empty form.
                settings.payCInput.setText("");
                settings.payCErrorText.setVisibility(View.GONE);
                settings.payTmInput.setText("");
               settings.payTmErrorText.setVisibility(View.GONE);
                // The two checks are independent. If only the coupon detail is visible, the first
                // check restores the coupon row and the payTm panel, hides the close image and
                // moves focus to the coupon row.
                if ( settings.detailPayCLayout.getVisibility()== View.VISIBLE){
                    settings.detailPayCLayout.setVisibility(View.GONE);
                 settings.lnPayCLayout.setVisibility(View.VISIBLE);
                    settings.payTmLayout.setVisibility(View.VISIBLE);
                   settings.lnPayCLayout.requestFocus();
                  settings.closeImage.setVisibility(View.GONE);
                }
                // This mirrors the check above for the payTm detail: it restores the payTm row and
                // the coupon panel and moves focus to the payTm row.
                if ( settings.detailPayTmLayout.getVisibility()== View.VISIBLE){
                    settings.detailPayTmLayout.setVisibility(View.GONE);
                 settings.lnPayTmLayout.setVisibility(View.VISIBLE);
                    settings.payCLayout.setVisibility(View.VISIBLE);
                    settings.lnPayTmLayout.requestFocus();
                   settings.closeImage.setVisibility(View.GONE);
                }

                break;
            }
            default: {
                // The error label is cleared before validation, so only this attempt's messages
                // show.
                settings.accountErrorText.setText("");
                String phone = settings.phoneText.getText().toString();
                String email = settings.emailInput.getText().toString();
                String oldPass = settings.oldPassInput.getText().toString();
                String newPass = settings.newPassInput.getText().toString();
               String confirmPass = settings.confirmPassInput.getText().toString();
               // With all three password fields filled, matching new and confirm values are saved.
               // For example, old "a", new "b", confirm "b" saves, while confirm "c" marks the
               // confirm field instead.
               if (!oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                    if (newPass.equals(confirmPass)) {
                       settings.saveAccount(phone, email, oldPass, newPass, confirmPass);
                       return;
                   }
                     settings.confirmPassInput.setError("Password is not match ");
                    break;
                } else if (oldPass.equals("") && newPass.equals("") && confirmPass.equals("")) {
                   settings.saveAccount(phone, email, oldPass, newPass, confirmPass);
                   return;
               } else if (!newPass.equals("") && confirmPass.equals("")) {
                   settings.confirmPassInput.setError("Password is empty");
                    break;
               } else if (newPass.equals("") && !confirmPass.equals("")) {
                 settings.newPassInput.setError("Password is empty");
                break;
            } else if (!oldPass.equals("") && newPass.equals("") && confirmPass.equals("")) {
                    settings.newPassInput.setError("Password is empty");
                    settings.confirmPassInput.setError("Password is empty");
                break;
           } else if (!oldPass.equals("") && !newPass.equals("") && confirmPass.equals("")) {
                    settings.newPassInput.setError("Password is empty");
                break;
             } else if (!oldPass.equals("") && newPass.equals("") && !confirmPass.equals("")) {
                    settings.confirmPassInput.setError("Password is not match ");
                break;
            } else if (oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                    settings.oldPassInput.setError("Password is not match ");
                break;
            }
                break;
            }
        }
    }
}
