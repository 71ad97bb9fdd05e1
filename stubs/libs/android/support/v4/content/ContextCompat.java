/* Stand-in for the support library's ContextCompat (28.0.0): only the members this app calls. */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    protected ContextCompat() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("No permission named");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
