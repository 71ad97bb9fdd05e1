/*
 * One focus listener class serves seven screens. mode chooses which activity class the stored
 * target is cast to and which of its views is restyled when focus changes: 0 AccountPayBank, 1
 * ActivityPackage, 2 ErrorActivity, 3 LoggedAlert, 4 OtherSetting, 5 SerieDetails, and any other
 * value VodPlayer2. The constructor accepts any Activity, so the mode must match the activity's
 * real class, or the cast throws on the first focus change. Most branches swap a background,
 * selector or icon between a focused and an unfocused look.
 */
package app.tv.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.ErrorActivity;
import com.melvizo.tvapp.LoggedAlert;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.VodPlayer2;
import com.uflix.appv2.R;

// Generic focus change listener for highlight effects
public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final int mode;
    /**
     * Kept as Object and cast in each branch, so nothing checks at construction time that it
     * matches mode.
     */
    public final Object target;

    public FocusHighlightListener(Activity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0: // Button - AccountPayBank
                AccountPayBank pay = (AccountPayBank) target;
                if (hasFocus) {
                    pay.submitButton.setBackgroundResource(R.color.accent_material_dark_1);
                } else {
                    pay.submitButton.setBackgroundColor(pay.getResources().getColor(android.R.color.background_dark));
                }
                // Alpha is set to full for both states here, while mode 3 dims its button when
                // focus leaves.
                pay.submitButton.setAlpha(1.0f);
                break;
                
            case 1: // Grid view selector - ActivityPackage
                ActivityPackage pkg = (ActivityPackage) target;
                Drawable selector;
                GridView gridView;
                if (hasFocus) {
                    selector = pkg.getResources().getDrawable(R.drawable.selector);
                    gridView = pkg.gridView;
                } else {
                    gridView = pkg.gridView;
                    // ColorDrawable(0) is fully transparent, so the grid shows no selection
                    // highlight while it is unfocused.
                    selector = new ColorDrawable(0);
                }
                gridView.setSelector(selector);
                break;
                
            case 2: // Error activity icon
                ErrorActivity error = (ErrorActivity) target;
                error.icon.setImageResource(hasFocus 
                    ? R.drawable.err_settings_focus 
                    : R.drawable.err_settings);
                break;
                
            case 3: // Button - LoggedAlert
                LoggedAlert alert = (LoggedAlert) target;
                Button button = alert.cancelbtn;
                if (hasFocus) {
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                    // The cancel button is opaque while focused and dimmed to 0.6 when focus
                    // leaves.
                    alert.cancelbtn.setAlpha(1.0f);
                } else {
                    button.setBackgroundColor(alert.getResources().getColor(android.R.color.background_dark));
                    alert.cancelbtn.setAlpha(0.6f);
                }
                break;
                
            case 4: // Layout background - OtherSetting
                OtherSetting otherSetting = (OtherSetting) target;
                // On focus the layout uses the accent color; when focus leaves it goes back to the
                // buttons drawable.
                int bgRes = hasFocus ? R.color.accent_material_dark_1 : R.drawable.buttons;
                otherSetting.lnPayTmLayout.setBackgroundResource(bgRes);
                break;
                
            case 5: // Grid focus - SerieDetails
                SerieDetails serie = (SerieDetails) target;
                // The target is worked out before focus is checked. If the grid has no selected
                // view, the exception is swallowed and scrollPos stays 0. For example, a selected
                // view whose bottom is 300 scrolls to 310.
                int scrollPos = 0;
                try {
                    scrollPos = serie.seasonGrid.getSelectedView().getBottom() + 10;
                } catch (Exception e) {
                    // Ignore
                }
                if (hasFocus) {
                    serie.seasonGrid.setSelector(R.drawable.selector);
                    serie.scrollView.smoothScrollTo(0, scrollPos);
                } else {
                    serie.seasonGrid.setSelector(R.color.transparent);
                    // When focus leaves, the selector becomes transparent and the scroll view
                    // returns to the top.
                    serie.scrollView.smoothScrollTo(0, 0);
                }
                break;
                
            default: // Time bar alpha - VodPlayer2
                VodPlayer2 vodPlayer = (VodPlayer2) target;
                if (hasFocus) {
                    vodPlayer.progressBar.setAlpha(1.0f);
                    // On focus, the existing CountTimer is cancelled before startHideTimer is
                    // called, so the countdown starts again while the time bar has focus. When
                    // focus leaves, the bar is only dimmed.
                    vodPlayer.CountTimer.cancel();
                    vodPlayer.startHideTimer();
                } else {
                    vodPlayer.progressBar.setAlpha(0.6f);
                }
                break;
        }
    }
}
