/*
 * Scrolls the home screen's category scroll view when a view tied to one of three lists gains
 * focus, bringing that list into view. The section passed at construction picks the list.
 */
package app.tv.ui;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

public final class HomeFocusListener3 implements View.OnFocusChangeListener {
    public final int section;
    public final HomeActivity activity;

    public HomeFocusListener3(HomeActivity activity, int section) {
        this.section = section;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Section 0 uses listCatR, section 1 uses listCatPopS, and every other value falls through
        // to listCatTgs.
        switch (section) {
            case 0: {
                if (hasFocus) {
                    // The target is the list's bottom edge plus the stored offset. For example, a
                    // bottom of 400 px and a catScrollTop of 120 scrolls to y = 520. Losing focus
                    // does nothing.
                    int scrollTarget = activity.listCatR.getBottom() + activity.catScrollTop;
                    Log.d("scrolltarget Recent", String.valueOf(scrollTarget));
                    activity.catScroll.smoothScrollTo(0, scrollTarget);
                }
                break;
            }
            case 1: {
                if (hasFocus) {
                    int scrollTarget = activity.listCatPopS.getBottom() + activity.catScrollTop;
                    Log.d("scrolltarget PopS", String.valueOf(scrollTarget));
                    activity.catScroll.smoothScrollTo(0, scrollTarget);
                }
                break;
            }
            default: {
                if (hasFocus) {
                    int scrollTarget = activity.listCatTgs.getBottom() + activity.catScrollTop;
                    Log.d("scrolltarget TGS", String.valueOf(scrollTarget));
                    activity.catScroll.smoothScrollTo(0, scrollTarget);
                }
                break;
            }
        }
    }
}
