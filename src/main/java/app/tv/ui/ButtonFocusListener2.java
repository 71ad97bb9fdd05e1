/*
 * Recolours one button as focus enters and leaves it, and the type given at construction picks the
 * unfocused look. Focus always brings the accent_material_dark_1 colour resource. On blur, type 0
 * falls back to accent_material_dark_2, while type 1 and every other type paint a fixed parsed
 * colour instead.
 */
package app.tv.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.uflix.appv2.R;

public final class ButtonFocusListener2 implements View.OnFocusChangeListener {
    /**
     * Selects the branch in onFocusChange; only 0 has its own unfocused resource, and any other
     * value behaves like 1.
     */
    public final int type;
    public final Button button;

    public ButtonFocusListener2(Button button, int type) {
        this.type = type;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (type) {
            case 0: {
                // Starts from the focused colour and swaps to the unfocused one only when focus is
                // lost.
                int colorRes = R.color.accent_material_dark_1;
                Button button = this.button;
                if (!hasFocus) {
                    colorRes = R.color.accent_material_dark_2;
                }
                button.setBackgroundResource(colorRes);
                return;
            }
            case 1: {
                Button button = this.button;
                if (hasFocus) {
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                    return;
                } else {
                    button.setBackgroundColor(Color.parseColor("#333333"));
                    return;
                }
            }
            default: {
                Button button = this.button;
                if (hasFocus) {
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                    return;
                } else {
                    button.setBackgroundColor(Color.parseColor("#333333"));
                    return;
                }
            }
        }
    }

}
