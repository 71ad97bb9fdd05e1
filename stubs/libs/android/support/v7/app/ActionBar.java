/* Stand-in for the support library's ActionBar (28.0.0): only the members this app calls,
   acting on the framework action bar of the activity (none if the window has no title). */
package android.support.v7.app;

public class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        if (bar != null) {
            bar.hide();
        }
    }

    public void setDisplayOptions(int options) {
        if (bar != null) {
            bar.setDisplayOptions(options);
        }
    }

    public void setCustomView(int resId) {
        if (bar != null) {
            bar.setCustomView(resId);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}
