/* Stand-in for the support library's ActionBarDrawerToggle (28.0.0): only the members this app calls.
   It ties a DrawerLayout's start drawer to the home button of the framework action bar. */
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final DrawerArrowDrawable slider;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        android.app.ActionBar bar = activity.getActionBar();
        Context themed = bar != null ? bar.getThemedContext() : activity;
        this.slider = new DrawerArrowDrawable(themed);
    }

    /** Brings the indicator in line with the drawer's current state. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(Gravity.START);
        slider.setProgress(open ? 1f : 0f);
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(slider);
            bar.setHomeActionContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    /** Opens or closes the drawer when the home button is chosen. */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the support library, which toggles only when the drawer is not locked that way
        // and closes a drawer that is merely visible, this stub ignores lock modes and tests
        // isDrawerOpen alone.
        if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        slider.setProgress(1f);
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeActionContentDescription(closeDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        slider.setProgress(0f);
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeActionContentDescription(openDrawerContentDescRes);
        }
    }
}
