/*
 * Focus listener shared by several screens, where kind selects both the target activity and the
 * widget restyled on focus change. Kind 0 restyles the AccountPayTm submit button, 1 swaps the
 * ErrorActivity back image, 2 restyles the FeedbackActivity send button, and 3 changes the
 * OtherSetting pay layout background. Any other kind changes the SerieDetails close button. The
 * activity passed in must match its kind, because each branch casts target to that type.
 */
package app.tv.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.melvizo.tvapp.AccountPayTm;
import com.melvizo.tvapp.ErrorActivity;
import com.melvizo.tvapp.FeedbackActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.SerieDetails;
import com.uflix.appv2.R;

public final class ViewFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public ViewFocusListener(Activity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Alpha starts at full opacity, and only the feedback branch lowers it.
        float alpha = 1.0F;
        int accentColor = R.color.accent_material_dark_1;
        switch (kind) {
            case 0:
                {
                    AccountPayTm payTm = (AccountPayTm) this.target;
                    if (hasFocus) {
                        payTm.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                    } else {
                        // Unfocused, the button takes the platform dark background color; its
                        // alpha stays 1 whether or not it is focused.
                        payTm.submitButton.setBackgroundColor(payTm.getResources().getColor(android.R.color.background_dark));
                    }
                    payTm.submitButton.setAlpha(1.0F);
                    return;
                }
            case 1:
                ((ErrorActivity) this.target).backButton.setImageResource(hasFocus ? R.drawable.err_back_focus : R.drawable.err_back);
                return;
            case 2:
                {
                    FeedbackActivity feedback = (FeedbackActivity) this.target;
                    Button sendButton = feedback.sendButton;
                    Button alphaTarget;
                    if (hasFocus) {
                        sendButton.setBackgroundResource(R.color.accent_material_dark_1);
                        alphaTarget = feedback.sendButton;
                    } else {
                        sendButton.setBackgroundColor(feedback.getResources().getColor(android.R.color.background_dark));
                        alphaTarget = feedback.sendButton;
                        // The unfocused send button is dimmed to 0.6, so focus shows through
                        // opacity as well as color.
                        alpha = 0.6F;
                    }
                    alphaTarget.setAlpha(alpha);
                    return;
                }
            case 3:
                ((OtherSetting) this.target).lnPayCLayout.setBackgroundResource(!hasFocus ? R.drawable.buttons : accentColor);
                return;
            default:
                ((SerieDetails) this.target).closeButton.setBackgroundResource(hasFocus ? R.color.yellow : R.color.transparent);
                return;
        }
    }
}
