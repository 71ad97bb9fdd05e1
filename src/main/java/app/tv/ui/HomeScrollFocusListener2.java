/*
 * Scrolls the home screen's category scroller when one of its rows gains focus, so that the
 * focused row is brought into view. The section number fixed at construction picks the row: 0, 1
 * and 2 select listCatUpd, listCatR and listCatOgs, and any other value selects listCatSr. The
 * target y is that row's bottom plus the activity's catScrollTop, both read at the moment focus
 * arrives, so the target follows the current layout. The target is logged and then passed to
 * smoothScrollTo with x kept at 0. Losing focus does nothing.
 */
package app.tv.ui;

import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;

/**
 * One instance serves one section. The activity fields it reads must already be set when focus
 * first arrives, or the lookups throw NullPointerException.
 */
public final class HomeScrollFocusListener2 implements View.OnFocusChangeListener {
    public final HomeActivity home;
    public final int section;

    public HomeScrollFocusListener2(HomeActivity home, int section) {
        this.section = section;
        this.home = home;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.section) {
            case 0: {
                HomeActivity cb = this.home;
                if(hasFocus) {

                    View recentList = cb.listCatUpd;
                    int retrieving = recentList.getBottom();
                    String refreshValue = "";

                    // Example: a row whose bottom is 480 px, with catScrollTop at 120, gives a
                    // scroll target of 600.
                    int exhibit = retrieving + cb.catScrollTop;
                    refreshValue = String.valueOf(exhibit);
                    Log.d("scrolltarget Upd", refreshValue);

                    cb.catScroll.smoothScrollTo(0, exhibit);
                }
                break;
            }

            case 1: {
                HomeActivity cb = this.home;
                if(hasFocus) {

                    View recentList = cb.listCatR;
                    int retrieving = recentList.getBottom();
                    String refreshValue = "";

                    int exhibit = retrieving + cb.catScrollTop;
                    refreshValue = String.valueOf(exhibit);
                    Log.d("scrolltarget TV Recent", refreshValue);

                    cb.catScroll.smoothScrollTo(0, exhibit);
                }
                break;
            }

            case 2: {
                HomeActivity cb = this.home;
                if(hasFocus) {

                    View recentList = cb.listCatOgs;
                    int retrieving = recentList.getBottom();
                    String refreshValue = "";

                    int exhibit = retrieving + cb.catScrollTop;
                    refreshValue = String.valueOf(exhibit);
                    Log.d("scrolltarget OGS", refreshValue);

                    cb.catScroll.smoothScrollTo(0, exhibit);
                }
                break;
            }

            // Any section value other than 0, 1 or 2, negative ones included, scrolls to
            // listCatSr.
            default: {
                HomeActivity cb = this.home;
                if(hasFocus) {

                    View recentList = cb.listCatSr;
                    int retrieving = recentList.getBottom();
                    String refreshValue = "";

                    int exhibit = retrieving + cb.catScrollTop;
                    refreshValue = String.valueOf(exhibit);
                    Log.d("scrolltarget SR", refreshValue);

                    cb.catScroll.smoothScrollTo(0, exhibit);
                }
            }
        }
    }
}
