/*
 * Focus listener for the home screen's four horizontal category lists. The type picks the list: 0,
 * 1 and 2 each name one list, and any other value uses listCatEn. Every case runs the same steps
 * on its own list. On focus gain the target is the list's bottom edge plus home.catTop; it is
 * logged with a per-list tag and catScroll scrolls smoothly to it. On focus loss no scrolling
 * happens.
 */
package app.tv.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.Tv_Home;

public final class HomeFocusListener2 implements android.view.View.OnFocusChangeListener {
   
    
       public final Tv_Home home;
       /**
        * Set as the list selector each time focus arrives; the same instance is reused for every
        * focus gain.
        */
       public final Drawable selector;
       /**
        * Values 0, 1 and 2 select a specific list; every other value falls through to the default
        * case.
        */
       public final int type;
           public HomeFocusListener2(Tv_Home home, Drawable selector, int type)
           {
               this.type = type;
               this.home = home;
               this.selector = selector;
           }
           
    @Override
    public final void onFocusChange( View view,  boolean hasFocus) {
        // on focus the category list is scrolled into view and highlighted, otherwise its selector is cleared
        switch (this.type){

            case 0: {
                Drawable drawable = this.selector;
                it.sephiroth.android.library.widget.AbsHListView list;
                if (hasFocus) {
                    // catTop is read at focus time, so its current value is used. For example,
                    // catTop 200 and a list bottom of 450 give a scroll target of 650.
                    int target = home.catTop.intValue() + home.listCatFv.getBottom();
                    Log.d("scrolltarget FV", String.valueOf(target));
                    home.catScroll.smoothScrollTo(0, target);
                    list = home.listCatFv;
                } else {
                    list = home.listCatFv;
                    // A ColorDrawable with colour 0 is fully transparent, since 0 has alpha 0; a
                    // new one is made on each focus loss.
                    drawable = new ColorDrawable(0);
                }
                // Assigned after the branch, so the list gets either the shared selector or the
                // transparent drawable.
                list.setSelector(drawable);
                return;
            }

            case 1: {
                Drawable drawable = this.selector;
                it.sephiroth.android.library.widget.AbsHListView list;
                if (hasFocus) {
                    // The same target rule as case 0, applied to listCatKd.
                    int target = home.catTop.intValue() + home.listCatKd.getBottom();
                    Log.d("scrolltarget KD", String.valueOf(target));
                    home.catScroll.smoothScrollTo(0, target);
                    list = home.listCatKd;
                } else {
                    list = home.listCatKd;
                    drawable = new ColorDrawable(0);
                }
                list.setSelector(drawable);
                return;
            }

            case 2: {
                Drawable drawable = this.selector;
                it.sephiroth.android.library.widget.AbsHListView list;
                if (hasFocus) {
                    // The same target rule as case 0, applied to listCatSp.
                    int target = home.catTop.intValue() + home.listCatSp.getBottom();
                    Log.d("scrolltarget SP", String.valueOf(target));
                    home.catScroll.smoothScrollTo(0, target);
                    list = home.listCatSp;
                } else {
                    list = home.listCatSp;
                    drawable = new ColorDrawable(0);
                }
                list.setSelector(drawable);
                return;
            }

            default: {
                Drawable drawable = this.selector;
                it.sephiroth.android.library.widget.AbsHListView list;
                if (hasFocus) {
                    // The same target rule, applied to listCatEn; this covers every type above 2
                    // and any negative type.
                    int target = home.catTop.intValue() + home.listCatEn.getBottom();
                    Log.d("scrolltarget EN", String.valueOf(target));
                    home.catScroll.smoothScrollTo(0, target);
                    list = home.listCatEn;
                } else {
                    list = home.listCatEn;
                    drawable = new ColorDrawable(0);
                }
                list.setSelector(drawable);
                return;
            }

        }
    }
}
