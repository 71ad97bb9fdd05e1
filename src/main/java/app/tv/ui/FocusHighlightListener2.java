/*
 * One focus listener shared by several screens. The type decides which activity the stored context
 * is cast to and which view is restyled. Types 0 and 2 restyle a submit button, using full opacity
 * when focused and 0.6 otherwise. Type 1 swaps the reload image, and type 3 colours the close
 * image's background. Any other type scrolls the series details view and sets the episode grid's
 * selector. The context passed in must be an instance of the activity matching the type, or the
 * cast throws ClassCastException.
 */
package app.tv.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.melvizo.tvapp.AccountPayCoupons;
import com.melvizo.tvapp.ErrorActivity;
import com.melvizo.tvapp.ForgetPassActivity;
import com.melvizo.tvapp.OtherSetting;
import com.melvizo.tvapp.SerieDetails;
import com.uflix.appv2.R;

public final class FocusHighlightListener2 implements android.view.View.OnFocusChangeListener{
       public final int type;
       public final Object context;
           public FocusHighlightListener2(Activity context, int type) {
                 this.context = context;
                 this.type = type;
           }
           
    @Override
    public final void onFocusChange( View view, boolean hasFocus) {
        // Transparent by default. It stays so for an unfocused close image (type 3) and for an
        // unfocused episode grid (the default case).
        int resId=R.color.transparent;
        // The alpha used when the view loses focus; it is raised to 1.0 only on focus.
        float value = 0.6f;

        switch(this.type) {
            case 0: {
                Button button = ((AccountPayCoupons)context).submitButton;

                if (hasFocus) {
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                    value = 1.0f;
                } else {
                    // Type 0 falls back to the platform's dark background colour, whereas type 2
                    // below uses an app colour.
                    button.setBackgroundColor(((AccountPayCoupons)context).getResources().getColor(android.R.color.background_dark));
                }
                button.setAlpha(value);
                return;
            }

            case 1:
                ((ErrorActivity)context).reloadImage.setImageResource(hasFocus ? R.drawable.err_reload_focus : R.drawable.err_reload);
                return;

            case 2: {
                Button button = ((ForgetPassActivity)context).submitButton;

                if (hasFocus) {
                    button.setBackgroundResource(R.color.accent_material_dark_1);
                    value = 1.0f;
                } else {
                    button.setBackgroundResource(R.color.accent_material_dark_2);
                }
                button.setAlpha(value);
                return;
            }

            case 3:
                ((OtherSetting)context).closeImage.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : resId);
                return;

            default: {
                SerieDetails serie = (SerieDetails)context;

                int btmY = 0;

                // getSelectedView can return null when nothing is selected. The exception is then
                // swallowed and btmY stays 0, so a focus gain scrolls to the top. For example, a
                // selected cell whose bottom is 340 gives a target of 350.
                try {
                    btmY = serie.episodeGrid.getSelectedView().getBottom() + 10;
                }
                catch (Exception e) {
                }

                GridView grid;
                if (hasFocus) {
                    serie.scrollView.smoothScrollTo(0, btmY);
                    grid = serie.episodeGrid;
                    resId = R.drawable.selector;
                } else {
                    serie.scrollView.smoothScrollTo(0, 0);
                    grid = serie.episodeGrid;
                }
                // Set after both branches: the selector drawable on focus, transparent colour
                // otherwise, which hides the highlight.
                grid.setSelector(resId);
                return;
            }
        }
    }
}
