/* Stand-in for the support library's DrawerLayout (28.0.0): only the members this app calls.
   Children with layout_gravity start/left or end/right are drawers: hidden while closed, shown over the
   content (dimmed) while open; a touch on the content closes an open drawer. No slide animation. */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, this stub has no edge swipe to open and no back-key handling; the library
 * closes an open drawer on the back key.
 */
public class DrawerLayout extends FrameLayout {

    /** Told when a drawer opens or closes (at once: there is no slide). */
    public interface DrawerListener {
        /**
         * The library's DrawerListener also has onDrawerSlide and onDrawerStateChanged; only these
         * two exist here.
         */
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static final int SCRIM_COLOR = 0x99000000;

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void openDrawer(int gravity) {
        View drawerView = drawerWithGravity(gravity);
        if (drawerView.getVisibility() != VISIBLE) {
            drawerView.setVisibility(VISIBLE);
            for (DrawerListener l : new ArrayList<>(listeners)) {
                l.onDrawerOpened(drawerView);
            }
        }
    }

    public void closeDrawer(int gravity) {
        closeDrawer(drawerWithGravity(gravity));
    }

    private void closeDrawer(View drawerView) {
        if (drawerView.getVisibility() == VISIBLE) {
            // A closed drawer is GONE here; the library keeps it laid out off-screen and
            // INVISIBLE.
            drawerView.setVisibility(GONE);
            for (DrawerListener l : new ArrayList<>(listeners)) {
                l.onDrawerClosed(drawerView);
            }
        }
    }

    /** False when there is no drawer with that gravity. */
    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child)) {
            child.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawerView(child) && child.getVisibility() == VISIBLE
                        && (ev.getX() < child.getLeft() || ev.getX() >= child.getRight())) {
                    // Closes on the press and takes the whole gesture; the library closes once a
                    // tap on the content is released.
                    closeDrawer(child);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawerView(child) && anyDrawerOpen()) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(SCRIM_COLOR);
            canvas.restore();
        }
        return result;
    }

    private boolean anyDrawerOpen() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawerView(getChildAt(i)) && getChildAt(i).getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private View drawerWithGravity(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("This layout has no drawer at " + Gravity.toString(gravity));
        }
        return drawer;
    }

    private View findDrawer(int gravity) {
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && absoluteGravity(child) == horizontal) {
                return child;
            }
        }
        return null;
    }

    private boolean isDrawerView(View child) {
        int g = absoluteGravity(child);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }

    private int absoluteGravity(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
