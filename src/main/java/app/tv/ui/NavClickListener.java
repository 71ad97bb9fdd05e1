/*
 * Starts one of two screens from OtherSetting_Phone. Action 0 opens SettingsActivity, and any
 * other value opens PackagesActivity. The screen itself is the Context for the Intent, so the new
 * activity starts from that screen without any extra flags.
 */
package app.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.OtherSetting_Phone;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.SettingsActivity;

// Click listener for OtherSetting_Phone buttons
public final class NavClickListener implements android.view.View.OnClickListener {
    public final int action; // 0: settings, otherwise packages
    public final OtherSetting_Phone screen;

    public NavClickListener(OtherSetting_Phone screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: // Settings button
                // The phone screen is used directly as the Activity that launches the intent.
                Activity context1 = screen;
                context1.startActivity(new Intent(context1, SettingsActivity.class));
                break;
            default: // Packages button
                Activity context2 = screen;
                context2.startActivity(new Intent(context2, PackagesActivity.class));
                break;
        }
    }
}
