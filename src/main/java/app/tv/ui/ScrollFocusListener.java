/*
 * A focus listener for the four horizontal category lists on Tv_Home. mode picks the list: 0 for
 * listCatTv, 1 for listCatDc, 2 for listCatMv and any other value for listCatSpl. When a list
 * gains focus, it gets the highlight selector and catScroll scrolls to bring it into view. When it
 * loses focus, its selector becomes transparent. Mode 0 scrolls to the top, and the others scroll
 * to that list's bottom edge plus catTop.
 */
package app.tv.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

import it.sephiroth.android.library.widget.AbsHListView;

// OnFocusChangeListener for scroll functionality in ListViews
public final class ScrollFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Tv_Home home;
    /**
     * The selector a list gets while it holds focus. Whichever drawable the caller passes is set
     * directly on the list.
     */
    public final Drawable highlight;

    public ScrollFocusListener(Tv_Home home, Drawable highlight, int mode) {
        this.mode = mode;
        this.home = home;
        this.highlight = highlight;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0: // List Cats TV focus listener
                Drawable selector1;
                AbsHListView listView1;
                if (hasFocus) {
                    // The TV list sits first, so focusing it scrolls the category view back to the
                    // top.
                    home.catScroll.smoothScrollTo(0, 0);
                    listView1 = home.listCatTv;
                    selector1 = highlight;
                } else {
                    listView1 = home.listCatTv;
                    // ColorDrawable(0) is transparent, so the list shows no highlight while it is
                    // unfocused.
                    selector1 = new ColorDrawable(0);
                }
                listView1.setSelector(selector1);
                break;
                
            case 1: // List Cats DC focus listener
                Drawable selector2;
                AbsHListView listView2;
                if (hasFocus) {
                    // catTop is a boxed number and must be non-null. For example, a list bottom of
                    // 400 with a catTop of 120 scrolls to 520.
                    int targetScroll2 = home.listCatDc.getBottom() + home.catTop.intValue();
                    Log.d("scrolltarget DC", String.valueOf(targetScroll2));
                    home.catScroll.smoothScrollTo(0, targetScroll2);
                    listView2 = home.listCatDc;
                    selector2 = highlight;
                } else {
                    listView2 = home.listCatDc;
                    selector2 = new ColorDrawable(0);
                }
                listView2.setSelector(selector2);
                break;
                
            case 2: // List Cats MV focus listener
                Drawable selector3;
                AbsHListView listView3;
                if (hasFocus) {
                    // Works the same way as the DC list, but measured from the MV list's bottom
                    // edge.
                    int targetScroll3 = home.listCatMv.getBottom() + home.catTop.intValue();
                    Log.d("scrolltarget MV", String.valueOf(targetScroll3));
                    home.catScroll.smoothScrollTo(0, targetScroll3);
                    listView3 = home.listCatMv;
                    selector3 = highlight;
                } else {
                    listView3 = home.listCatMv;
                    selector3 = new ColorDrawable(0);
                }
                listView3.setSelector(selector3);
                break;
                
            default: // List Cats SPL focus listener
                Drawable selector4;
                AbsHListView listView4;
                if (hasFocus) {
                    // Works the same way as the DC list, but measured from the SPL list's bottom
                    // edge.
                    int targetScroll4 = home.listCatSpl.getBottom() + home.catTop.intValue();
                    Log.d("scrolltarget SPL", String.valueOf(targetScroll4));
                    home.catScroll.smoothScrollTo(0, targetScroll4);
                    listView4 = home.listCatSpl;
                    selector4 = highlight;
                } else {
                    listView4 = home.listCatSpl;
                    selector4 = new ColorDrawable(0);
                }
                listView4.setSelector(selector4);
                break;
        }
    }
}
