/*
 * Handles clicks on the packages screen, choosing the action by mode: 0 opens the TM payment
 * panel, 1 returns to the left column, and any other mode submits the entered TM code.
 */
package app.tv.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvizo.tvapp.PackagesActivity;
import com.uflix.appv2.R;

import java.util.Objects;

public final class PackagesClickListener implements View.OnClickListener{
	 public final int mode;
	 public final PackagesActivity activity;
	 public PackagesClickListener(PackagesActivity activity, int mode){
		 this.mode = mode;
		 this.activity = activity;
	 }
	 @Override
	 public final void onClick(View view){
		 switch(this.mode) {
		 	case 0:
		 		// Objects.equals tolerates a null screenType; only on phone screens does the left
		 		// column give way to the content area.
		 		if(Objects.equals(activity.screenType, "phone")){
		 			activity.columnLeftLayout.setVisibility(View.GONE);
					activity.contentLayout.setVisibility(View.VISIBLE);
		 		}
		 		// Of the five detail panels only the TM one is left visible.
		 		activity.agentDetailsLayout.setVisibility(View.GONE);
		 		activity.qrDetailsLayout.setVisibility(View.GONE);
				activity.tmDetailsLayout.setVisibility(View.VISIBLE);
				activity.couponDetailsLayout.setVisibility(View.GONE);
				activity.packageDetailsLayout.setVisibility(View.GONE);
				
				break;
		 	case 1:
		 		activity.columnLeftLayout.setVisibility(View.VISIBLE);
				activity.contentLayout.setVisibility(View.GONE);
		 		break;
		 	default:
		 		String TMCode = String.valueOf(activity.tmNumberInput.getText());
           	 	// An empty field shows a toast and sends nothing.
           	 	if(!TMCode.equals("")){
           	 		String TMURL = activity.getResources().getString(R.string.api_url)+"user/payment/truemoney/submit/?user_loggedsession="+activity.session+"&code="+TMCode;
           	 		// the session and the code are left out of the log
           	 		Log.d("xmlurl",activity.getResources().getString(R.string.api_url)+"user/payment/truemoney/submit/");
           	 		String local_data[] = new String[1];
           	 		// Running on THREAD_POOL_EXECUTOR means the submit does not wait behind other
           	 		// AsyncTasks on the default serial executor.
           	 		new TrueMoneySubmitTask(activity,TMURL,local_data,TMCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,activity);
           	 	}else{
           	 		Toast.makeText(activity.getApplicationContext(), "Please enter a TM code",Toast.LENGTH_SHORT).show();   
           	 	}
		 		break;
		 }
	 }

}
