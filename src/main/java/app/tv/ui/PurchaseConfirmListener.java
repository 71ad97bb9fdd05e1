/*
 * Runs the confirmed action of a dialog, with mode choosing both the owner's type and the action.
 * Modes 0 to 2 build a package purchase URL from the api_xml_url resource, the owner's session and
 * code, then start a purchase task on the thread pool. The default mode calls the settings
 * endpoint to change the server to code, shows a toast and closes the speed test activity.
 */
package app.tv.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvizo.tvapp.ActivityPackage;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.PackagesActivity;
import com.melvizo.tvapp.peedTestActivity;
import com.uflix.appv2.R;

public final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
   /**
    * Cast in onClick by mode, so its type must match: PackageListLoadTask for 0, OtherSetting for
    * 1, PackageListTask for 2, peedTestActivity otherwise.
    */
   public final Object owner;
   /**
    * Package code for modes 0 to 2 and server value for the default mode; either way it is
    * appended to the URL as given.
    */
   public final String code;
   public final int mode;

   public PurchaseConfirmListener(Object owner, String code, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.code = code;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String[] results;
      switch (this.mode) {
         case 0:
            PackageListLoadTask loadTask = (PackageListLoadTask)this.owner;
            String packageCode = this.code;
            ActivityPackage packageActivity = loadTask.activity;
            // With session S and code P, the URL ends in
            // new/buy/package/?user_loggedsession=S&package_code=P after the base URL.
            String packageUrl = packageActivity.getResources().getString(R.string.api_xml_url)
                  + "new/buy/package/?user_loggedsession=" + ActivityPackage.session + "&package_code=" + packageCode;
            // Each purchase gets a new one-slot array, handed to its task, so no state is shared
            // between purchases.
            results = new String[1];
            new BuyPackageTask2(packageActivity, packageUrl, results).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageActivity);
            break;
         case 1:
            OtherSetting settings = (OtherSetting)this.owner;
            String settingsCode = this.code;
            String settingsUrl = settings.getResources().getString(R.string.api_xml_url) + "new/buy/package/?user_loggedsession="
                  + OtherSetting.sessionId + "&package_code=" + settingsCode;
            results = new String[1];
            new BuyPackageTask(settings, settingsUrl, results).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
            break;
         case 2:
            PackageListTask listTask = (PackageListTask)this.owner;
            String listCode = this.code;
            PackagesActivity packagesActivity = listTask.activity;
            String listUrl = packagesActivity.getResources().getString(R.string.api_xml_url)
                  + "new/buy/package/?user_loggedsession=" + packagesActivity.session + "&package_code=" + listCode;
            results = new String[1];
            new PackagePurchaseTask(packagesActivity, listUrl, results).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packagesActivity);
            break;
         default:
            peedTestActivity speedTest = (peedTestActivity)this.owner;
            String server = this.code;
            // The response is ignored; the toast and finish follow once fetch returns, whatever
            // the server answered.
            new ApiClient().fetch(speedTest.getResources().getString(R.string.api_url) + "settings/index.php?&user_loggedsession="
                  + peedTestActivity.session + "&set=1&server_v3=" + server);
            Toast.makeText(speedTest.getApplicationContext(),"Change server is completed...",Toast.LENGTH_LONG).show();
            speedTest.finish();
      }

   }
}
