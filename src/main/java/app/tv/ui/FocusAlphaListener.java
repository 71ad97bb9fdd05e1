/*
 * Shared stateless focus listener that shows a view fully opaque while focused and at half opacity
 * otherwise.
 */
package app.tv.ui;

import android.view.View;

public final class FocusAlphaListener implements View.OnFocusChangeListener {
    public static final FocusAlphaListener instance = new FocusAlphaListener();

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        view.setAlpha(hasFocus ? 1.0F : 0.5F);
    }
}
