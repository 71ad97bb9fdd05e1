/*
 * Handles taps on the phone payment screen, choosing its action by the mode fixed at construction.
 * Mode 0 reveals the code entry panel and hides the three payment buttons. Any other mode sends
 * the entered code to the status-check endpoint through PayStatusTask.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPay_phone;
import com.uflix.appv2.R;

public final class PayClickListener implements View.OnClickListener {

    public final int mode;
    public final ActivityPay_phone activity;

    public PayClickListener(ActivityPay_phone activity, int mode){
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch(mode){
            case 0:
                activity.tmDetailLayout.setVisibility(View.VISIBLE);
                activity.payCardButton.setVisibility(View.GONE);
                activity.payTmButton.setVisibility(View.GONE);
                activity.payQrButton.setVisibility(View.GONE);
                break;
            default:
                String code =  activity.tmInput.getText().toString();
                // An empty code only shows a toast and makes no request.
                if (!code.equals("")) {
                    String xmlurl = activity.getResources().getString(R.string.api_url)
                            +"user/payment/truemoney/check_status/?user_loggedsession="
                            + ActivityPay_phone.session+"&code="+code;
                    // Only the part before the session parameter is logged, so neither the session
                    // nor the code appears in the log.
                    Log.e("xmlurl",xmlurl.substring(0, xmlurl.indexOf("?user_loggedsession=")));
                    // Fresh one-slot arrays are created on each tap and passed to PayStatusTask
                    // along with the URL and the code.
                    String[] txtres = new String[1];
                    String[] pcode = new String[1];
                    // The thread-pool executor lets this check run alongside other AsyncTasks
                    // instead of queuing on the default serial executor. The activity is also
                    // passed as the task's parameter.
                    new PayStatusTask(activity,xmlurl,txtres,pcode,code)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,activity);
                } else {
                    Toast.makeText(activity.getApplicationContext(),
                            "Please Your Enter Code", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
