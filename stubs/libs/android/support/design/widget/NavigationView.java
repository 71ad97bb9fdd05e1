/* Stand-in for the design library's NavigationView (28.0.0): only the members this app calls.
   A vertical panel: its header views (the views declared inside it in the layout, after the one from
   app:headerLayout if given) followed by one row per visible item of the app:menu menu. */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends FrameLayout {

    /** Told when a menu item of the panel is chosen. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout headerLayout;
    private final LinearLayout menuLayout;
    private final Menu menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            TypedArray bg = context.obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
            setBackground(bg.getDrawable(0));
            bg.recycle();
        }
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        panel.addView(headerLayout);
        panel.addView(menuLayout);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menu = new PopupMenu(context, this).getMenu();

        int menuRes = appAttr(context, attrs, "menu");
        int headerRes = appAttr(context, attrs, "headerLayout");
        if (headerRes != 0) {
            LayoutInflater.from(context).inflate(headerRes, headerLayout, true);
        }
        if (menuRes != 0) {
            new android.view.MenuInflater(context).inflate(menuRes, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            // Rows are made once, here: an item added to getMenu() later gets no row, and a later
            // title change is not shown, while the library's NavigationView updates its item views
            // on such changes; only visibility is kept in step.
            menuLayout.addView(row(menu.getItem(i)));
        }
        // items shown or hidden later (MenuItem.setVisible) take effect before the next frame
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boolean changed = false;
                for (int i = 0; i < menuLayout.getChildCount(); i++) {
                    View row = menuLayout.getChildAt(i);
                    int visibility = ((MenuItem) row.getTag()).isVisible() ? VISIBLE : GONE;
                    if (row.getVisibility() != visibility) {
                        row.setVisibility(visibility);
                        changed = true;
                    }
                }
                return !changed;
            }
        });
    }

    /** The views declared inside the NavigationView in the layout become its headers. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 1) {
            View header = getChildAt(1);
            removeViewAt(1);
            headerLayout.addView(header);
        }
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public View getHeaderView(int index) {
        return headerLayout.getChildAt(index);
    }

    private View row(final MenuItem item) {
        TextView row = new TextView(getContext());
        row.setTag(item);
        // Title only: the item's icon and checked state are not shown, unlike the library, which
        // draws both.
        row.setText(item.getTitle());
        row.setVisibility(item.isVisible() ? VISIBLE : GONE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setFocusable(true);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && item.isEnabled()) {
                    // The return value is ignored; in the library, true marks a checkable item as
                    // checked.
                    listener.onNavigationItemSelected(item);
                }
            }
        });
        return row;
    }

    /** A reference attribute of the app's namespace (app:menu, app:headerLayout), 0 if absent. */
    private static int appAttr(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return 0;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
        int res = a.getResourceId(0, 0);
        a.recycle();
        return res;
    }
}
