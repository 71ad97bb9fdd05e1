/* Stand-in for the support library's NestedScrollView (28.0.0): a vertical scroll view; the app only
   calls smoothScrollTo(int, int) and plain View members on it, which ScrollView provides. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Unlike the library's FrameLayout, this plain ScrollView has no nested scrolling.
 */
public class NestedScrollView extends ScrollView {

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
