/* Stand-in for the support library's AppCompatActivity (28.0.0): only the members this app calls.
   It runs on a framework theme and wraps the framework action bar. */
package android.support.v7.app;

import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * The action bar of this activity, or null when its theme has none (as AppCompat does).
     * A window that asked for FEATURE_NO_TITLE has no framework bar: the wrapper then has nothing to act on.
     */
    public ActionBar getSupportActionBar() {
        TypedArray a = obtainStyledAttributes(new int[] {android.R.attr.windowActionBar});
        boolean themeHasBar = a.getBoolean(0, false);
        a.recycle();
        android.app.ActionBar bar = getActionBar();
        if (bar == null && !themeHasBar) {
            return null;
        }
        return new ActionBar(bar);
    }
}
