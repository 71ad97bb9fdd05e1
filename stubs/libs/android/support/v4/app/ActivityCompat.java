/* Stand-in for the support library's ActivityCompat (28.0.0): only the members this app calls. */
package android.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /** Asks for the permissions; below API 23 answers at once with the current grant state. */
    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).validateRequestPermissionsRequestCode(requestCode);
            }
            activity.requestPermissions(permissions, requestCode);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    int[] results = new int[permissions.length];
                    PackageManager pm = activity.getPackageManager();
                    String pkg = activity.getPackageName();
                    for (int i = 0; i < permissions.length; i++) {
                        results[i] = pm.checkPermission(permissions[i], pkg);
                    }
                    // The library calls this only if the activity implements its
                    // OnRequestPermissionsResultCallback; this stub calls the activity's method
                    // directly.
                    activity.onRequestPermissionsResult(requestCode, permissions, results);
                }
            });
        }
    }
}
