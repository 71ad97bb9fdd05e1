/*
 * Scrolls the home screen's category scroll view to a section when one of its rows gains focus,
 * and the mode fixed at construction picks the section. Mode 0 returns to the top. Modes 1, 2 and
 * any other value scroll to the bottom edge of the Tv, listCatNs or listCatPopV view, shifted by
 * the activity's catScrollTop offset. Losing focus never scrolls.
 */
package app.tv.ui;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

public final class HomeScrollFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final HomeActivity activity;

    public HomeScrollFocusListener(HomeActivity homeActivity, int mode) {
        this.mode = mode;
        this.activity = homeActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                HomeActivity homeActivity = this.activity;
                if (hasFocus) {
                    homeActivity.catScroll.smoothScrollTo(0, 0);
                    return;
                }
                return;
            case 1:
                HomeActivity homeActivity2 = this.activity;
                if (hasFocus) {
                    // The target is that view's bottom plus the offset; for a bottom of 400 and a
                    // catScrollTop of 120 the scroll goes to y = 520.
                    int bottom = homeActivity2.Tv.getBottom() + homeActivity2.catScrollTop.intValue();
                    Log.d("scrolltarget PopTV", String.valueOf(bottom));
                    homeActivity2.catScroll.smoothScrollTo(0, bottom);
                    return;
                }
                return;
            case 2:
                HomeActivity homeActivity3 = this.activity;
                if (hasFocus) {
                    int bottom2 = homeActivity3.listCatNs.getBottom() + homeActivity3.catScrollTop.intValue();
                    Log.d("scrolltarget NewSeries", String.valueOf(bottom2));
                    homeActivity3.catScroll.smoothScrollTo(0, bottom2);
                    return;
                }
                return;
            // Any mode other than 0, 1 or 2 lands here and targets listCatPopV.
            default:
                HomeActivity homeActivity4 = this.activity;
                if (hasFocus) {
                    int bottom3 = homeActivity4.listCatPopV.getBottom() + homeActivity4.catScrollTop.intValue();
                    Log.d("scrolltarget PopV", String.valueOf(bottom3));
                    homeActivity4.catScroll.smoothScrollTo(0, bottom3);
                    return;
                }
                return;
        }
    }

}
