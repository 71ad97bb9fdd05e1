/*
 * Recolours a button each time its focus changes, picking colours by a mode fixed at construction.
 * Mode 0 swaps between two colour resources, while any other mode uses the first resource when
 * focused and a colour parsed from a hex string when not.
 */
package app.tv.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.uflix.appv2.R;

public final class ButtonFocusListener implements View.OnFocusChangeListener {

    public final Button button;

    public ButtonFocusListener(Button button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                button.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : R.color.accent_material_dark_2);
                return;
            // Every mode other than 0 lands here, including negative values.
            default:
                if(hasFocus){
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                } else {
                    button.setBackgroundColor(Color.parseColor("#333333"));
                }
                break;
        }
    }

    public final int mode;
}
