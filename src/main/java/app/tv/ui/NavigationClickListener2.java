/*
 * Opens one of several screens from the main menu, chosen by the kind fixed at construction. Kinds
 * 0 to 2 start Tv_Home, OtherSetting and PackagesActivity on top of the current activity. Kind 3
 * restarts HomeActivity as the only screen in a fresh task, and any other value opens
 * RerunActivity.
 */
package app.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.RerunActivity;
import com.melvizo.tvapp.Tv_Home;

public final class NavigationClickListener2 implements View.OnClickListener {

    public final int kind;
    /**
     * Supplies the activity that starts each screen; the intents themselves are built from its
     * application context.
     */
    public final MainMenuController controller;

    public NavigationClickListener2(MainMenuController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        Context applicationContext;
        Class target;

        switch (kind) {
            case 0: {
                applicationContext = controller.activity.getApplicationContext();
                target = Tv_Home.class;
                // The intent carries no flags, but it is started through the activity rather than
                // the application context, so no new-task flag is needed and the new screen joins
                // the current back stack.
                Intent intent = new Intent(applicationContext, target);
                controller.activity.startActivity(intent);
                return;
            }
            case 1: {
                applicationContext = controller.activity.getApplicationContext();
                target = OtherSetting.class;
                Intent intent = new Intent(applicationContext, target);
                controller.activity.startActivity(intent);
                return;
            }
            case 2: {
                applicationContext = controller.activity.getApplicationContext();
                target = PackagesActivity.class;
                Intent intent = new Intent(applicationContext, target);
                controller.activity.startActivity(intent);
                return;
            }
            case 3: { // To home screen
                Intent intent = new Intent(controller.activity.getApplicationContext(), HomeActivity.class);
                // New task, clearing the existing back stack
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                controller.activity.startActivity(intent);
                return;
            }
            // Also reached for negative kinds and any value above 3.
            default: { // To rerun screen
                MainMenuController mainMenuController = this.controller;
                applicationContext = mainMenuController.activity.getApplicationContext();
                target = RerunActivity.class;
                Intent intent = new Intent(applicationContext, target);
                mainMenuController.activity.startActivity(intent);
                return;
            }
        }
    }
}
