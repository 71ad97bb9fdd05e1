/*
 * Reacts to focus moving onto or off one of four horizontal category lists on the home screen,
 * picked by which: 0, 1 and 2 map to listCatXx, listCatFr and listCatOt, and any other value maps
 * to listCatNw. Gaining focus scrolls the outer catScroll container to the list's bottom edge plus
 * catTop and shows the given selector. Losing focus swaps in a transparent selector so the list
 * shows no highlight. The four branches differ only in the list and the log tag.
 */
package app.tv.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

public final class HomeFocusListener implements View.OnFocusChangeListener {
    public final int which;
    public final Tv_Home ui;
    public final Drawable selector;
    public HomeFocusListener(Tv_Home ui, Drawable selector, int which) {
        this.which = which;
        this.ui = ui;
        this.selector = selector;
    }
@Override
public final void onFocusChange(final View view, final boolean hasFocus) {
    switch (which) {
        case 0:
        {
            final Tv_Home home = this.ui;
            final it.sephiroth.android.library.widget.AbsHListView list = home.listCatXx;
            Drawable listSelector;
            if (hasFocus) {
                // The target is the list's bottom edge within its parent plus the catTop offset;
                // for example, a bottom of 400 and a catTop of 120 scroll to y 520.
                final int target = list.getBottom() + home.catTop;
                Log.d("scrolltarget XXX", String.valueOf(target));
                home.catScroll.smoothScrollTo(0, target);
                listSelector = selector;
            }
            else {
                // A ColorDrawable of color 0 is fully transparent, which hides the highlight while
                // the list is unfocused.
                listSelector = new ColorDrawable(0);
            }
            list.setSelector(listSelector);
            break;
        }
        case 1 :{
            final Tv_Home home = this.ui;
            final it.sephiroth.android.library.widget.AbsHListView list = home.listCatFr;
            Drawable listSelector;
            if (hasFocus) {
                final int target = list.getBottom() + home.catTop;
                Log.d("scrolltarget FR", String.valueOf(target));
                home.catScroll.smoothScrollTo(0, target);
                listSelector = selector;
            }
            else {
                listSelector = new ColorDrawable(0);
            }
            list.setSelector(listSelector);
            break;

        }

        case 2:
        {
            final Tv_Home home = this.ui;
            final it.sephiroth.android.library.widget.AbsHListView list = home.listCatOt;
            Drawable listSelector;
            if (hasFocus) {
                final int target = list.getBottom() + home.catTop;
                Log.d("scrolltarget OT", String.valueOf(target));
                home.catScroll.smoothScrollTo(0, target);
                listSelector = selector;
            }
            else {
                listSelector = new ColorDrawable(0);
            }
            list.setSelector(listSelector);
            break;

        }
        // Any value of which outside 0 to 2 lands here, not only 3.
        default:
        {
            final Tv_Home home = this.ui;
            final it.sephiroth.android.library.widget.AbsHListView list = home.listCatNw;
            Drawable listSelector;
            if (hasFocus) {
                final int target = list.getBottom() + home.catTop;
                Log.d("scrolltarget TNW", String.valueOf(target));
                home.catScroll.smoothScrollTo(0, target);
                listSelector = selector;
            }
            else {
                listSelector = new ColorDrawable(0);
            }
            list.setSelector(listSelector);
            break;
        }
    }
}
}
