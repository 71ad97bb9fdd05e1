/*
 * Focus-change listener tied to a MainMenuController; for every mode it only checks that the
 * controller is not null, throwing NullPointerException otherwise, and ignores the view and focus
 * state.
 */
package app.tv.ui;

import android.view.View;

import java.util.Objects;

public final class FocusListener implements View.OnFocusChangeListener {
    public final MainMenuController owner;
    public final int mode;

    public FocusListener(MainMenuController controller, int mode) {
        this.mode = mode;
        this.owner = controller;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MainMenuController controller = owner;
        switch (mode) {
            default: {
                Objects.requireNonNull(controller);
            }
        }
    }
}
