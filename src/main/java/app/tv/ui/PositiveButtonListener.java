/*
 * One dialog listener whose action depends on type. For 0, target must be an UpdateCheckTask, and
 * its MainActivity downloads from the apk_url resource. For 1, target must be an OtherSetting: a
 * logout task is started on the thread pool and MainActivity is opened. Any other type finishes
 * target as the speed test activity. A target that does not match its type fails the cast with
 * ClassCastException.
 */
package app.tv.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.peedTestActivity;
import com.uflix.appv2.R;

public final class PositiveButtonListener implements DialogInterface.OnClickListener {
      public final Object target;
      public final int type;
        public PositiveButtonListener(Object target, int type) {
             this.type = type;
             this.target = target;
         }
 @Override
 public final void onClick(DialogInterface dialog, int which) {
      switch(this.type){
          case 0:
               MainActivity activity1 = ((UpdateCheckTask)this.target).activity;
               activity1.downloadUpdate(activity1.getResources().getString(R.string.apk_url));

               break;
          case 1:
               OtherSetting activity2 = (OtherSetting) this.target;
               (new LogoutTask8(activity2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{activity2});
               // CLEAR_TOP removes every activity above an existing MainActivity in the task
               // instead of stacking a new copy on top.
               Intent intent = (new Intent(activity2, MainActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               activity2.startActivity(intent);

               break;
          default:
               Activity speedTestActivity = (peedTestActivity) this.target;
               speedTestActivity.finish();
      }

 }
 }
