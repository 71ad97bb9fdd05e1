/*
 * Click handler for the main menu navigation buttons, starting a different activity from the host
 * controller's activity for each kind. Kind 0 opens SearchActivity, 1 restarts HomeActivity in a
 * cleared task, 2 opens OtherSetting, and any other kind opens MovieActivity.
 */
package app.tv.ui;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.SearchActivity;

public final class NavClickListener2 implements View.OnClickListener {
    public final int kind;
    public final MainMenuController host;

    public NavClickListener2(MainMenuController host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainMenuController focusTarget = host;
                // The application context only builds the intent; startActivity is called on the
                // host activity, so no new-task flag is needed here.
                Intent intent = new Intent(focusTarget.activity.getApplicationContext(), SearchActivity.class);
                focusTarget.activity.startActivity(intent);
                return;
            }
            case 1: {
                MainMenuController focusTarget2 = host;
                Intent intent2 = new Intent(focusTarget2.activity.getApplicationContext(), HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task and makes
                // HomeActivity the new root, so Back from home does not return to this screen.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                focusTarget2.activity.startActivity(intent2);
                return;
            }
            case 2: {
                MainMenuController focusTarget3 = host;
                Intent intent3 = new Intent(focusTarget3.activity.getApplicationContext(), OtherSetting.class);
                focusTarget3.activity.startActivity(intent3);
                return;
            }
            default:  {
                MainMenuController focusTarget4 = host;
                Intent intent4 = new Intent(focusTarget4.activity.getApplicationContext(), MovieActivity.class);
                focusTarget4.activity.startActivity(intent4);
                return;
            }
        }
    }
}
