/*
 * Dims a view to half opacity when it loses focus and restores full opacity when it gains focus.
 * The two shared instances for modes 0 and 1 take the same path, so either can be attached.
 */
package app.tv.ui;

import android.view.View;

public final class FocusAlphaListener2 implements View.OnFocusChangeListener {
    /**
     * Holds no state beyond the mode, so one instance can be set on many views.
     */
    public static final FocusAlphaListener2 DEFAULT_INSTANCE = new FocusAlphaListener2(0);
    public static final FocusAlphaListener2 ALT_INSTANCE = new FocusAlphaListener2(1);
    public final int mode;

    public FocusAlphaListener2(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float unfocusedAlpha = 0.5f;
        switch (mode) {
            default: {
                float alpha = hasFocus ? 1.0f : unfocusedAlpha;
                view.setAlpha(alpha);
                return;
            }
            case 0: {
                float alpha = hasFocus ? 1.0f : unfocusedAlpha;
                view.setAlpha(alpha);
                return;
            }
        }
    }
}
