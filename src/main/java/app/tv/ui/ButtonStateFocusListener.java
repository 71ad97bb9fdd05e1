/*
 * Recolours a button on each focus change according to a mode fixed at construction. A focused
 * button always gets the first accent colour resource; an unfocused one gets the second resource
 * in modes 0 and 1, and in any other mode a colour parsed from a hex string.
 */
package app.tv.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.uflix.appv2.R;

public final class ButtonStateFocusListener implements android.view.View.OnFocusChangeListener {

    public final Button button;

    public ButtonStateFocusListener(Button button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                button.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : R.color.accent_material_dark_2);
                return;
            // Mode 1 behaves exactly like mode 0, and both return before reaching the default
            // branch.
            case 1:
                button.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : R.color.accent_material_dark_2);
                return;
            default:
                if(hasFocus){
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                } else {
                    button.setBackgroundColor(Color.parseColor("#333333"));
                }
        }
    }

    public final int mode;
}
