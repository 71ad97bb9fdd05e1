/* Stand-in for the support library's FragmentActivity (28.0.0): only the members this app calls. */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** Request codes handed to requestPermissions must fit in the lower 16 bits. */
    public final void validateRequestPermissionsRequestCode(int requestCode) {
        // Unlike the library, requests made from a fragment are not exempt from this check.
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Request code " + requestCode + " does not fit in 16 bits");
        }
    }
}
