/*
 * One click listener class serves two settings buttons: action 0 opens the account PIN screen and
 * any other value opens the help screen. Each screen is started from the settings activity passed
 * in.
 */
package app.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.AccountPinActivity;
import com.melvizo.tvapp.HelpActivity;
import com.melvizo.tvapp.OtherSetting_Phone;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final OtherSetting_Phone settings;
    public SettingsClickListener(OtherSetting_Phone settings, int action) {
        this.action = action;
        this.settings = settings;
    }
@Override
public final void onClick(View v) {
    final Activity activity;
    switch (action) {
        case 0: {
            activity = settings;
            final Intent intent = new Intent(activity, AccountPinActivity.class);
            activity.startActivity(intent);
            break;
        }
        // Every action other than 0 falls here, so an unexpected value opens help rather than
        // doing nothing.
        default: {
            activity = settings;
            final Intent intent2 = new Intent(activity, HelpActivity.class);
            activity.startActivity(intent2);
            break;
        }
    }
}
}
