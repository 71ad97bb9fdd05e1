/*
 * Handles clicks in two MainActivity dialogs, chosen by the type given at construction. Type 0
 * switches the interface language between Thai and English, saves the choice in the
 * ihdfiveUserInfo preferences, and restarts the activity without animation so the new locale takes
 * effect. Any other type logs the user out, waits for that request, sends the user to the home
 * screen and ends the process. The which argument is not read, so every button routed to this
 * listener takes the same action.
 */
package app.tv.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import com.melvizo.tvapp.MainActivity;
import com.uflix.appv2.R;

import java.util.concurrent.ExecutionException;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int type;

    public  DialogClickHandler(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Defaults to "en": a current code of "th" switches to "en", and any other code, "en"
        // included, switches to "th".
        String lang2 = "en";
        switch(this.type) {
            case 0: {
                MainActivity activity = this.activity;

                if(activity.languageCode.equals("th")) {
                } else {
                    lang2 = "th";
                }

                activity.languageCode = lang2;
                if(activity.languageCode.equals("th")) {
                    activity.langbtn.setText(activity.getString(R.string.lang_th));
                } else {
                    activity.langbtn.setText(activity.getString(R.string.lang_en));
                }

                SharedPreferences.Editor edit = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                edit.putString("languagesaved", activity.languageCode);
                // commit writes synchronously, so the choice is stored before the activity is
                // finished and restarted.
                edit.commit();
                LocaleHelper.setLocale(activity.getBaseContext(), activity.languageCode);
                activity.finish();
                // Passing 0, 0 suppresses the closing and opening animations, so the restart looks
                // like an in-place refresh.
                activity.overridePendingTransition(0, 0);
                activity.startActivity(activity.getIntent());
                activity.overridePendingTransition(0, 0);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                LogoutTask4 logouttask4 = new LogoutTask4(activity);
                try {
                    // the process ends below: let the log-out reach the server first
                    logouttask4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity).get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                // The home intent brings up the launcher before the app's activities are finished
                // and the process is killed.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finishAffinity();
                System.exit(0);
            }
        }
    }
}
