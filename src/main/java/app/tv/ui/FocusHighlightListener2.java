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
                 this.context = (Object)context;
                 this.type = type;
           }
           
    @Override
    public final void onFocusChange( View view, boolean hasFocus) {
        int var4=R.color.transparent;
        float value = 0.6f;

        switch(this.type) {
            case 0: {
                Button var3 = ((AccountPayCoupons)context).submitButton;

                if (hasFocus) {
                    var3.setBackgroundResource(R.color.accent_material_dark_1);
                    var3 = ((AccountPayCoupons)context).submitButton;
                    value = 1.0f;
                } else {
                    var3.setBackgroundColor(((AccountPayCoupons)context).getResources().getColor(android.R.color.background_dark));
                    var3 = ((AccountPayCoupons)context).submitButton;
                }
                var3.setAlpha(value);
                return;
            }

            case 1:
                ((ErrorActivity)context).reloadImage.setImageResource(hasFocus ? R.drawable.err_reload_focus : R.drawable.err_reload);
                return;

            case 2: {
                Button var3 = ((ForgetPassActivity)context).submitButton;

                if (hasFocus) {
                    var3.setBackgroundResource(R.color.accent_material_dark_1);
                    var3 = ((ForgetPassActivity)context).submitButton;
                    value = 1.0f;
                } else {
                    var3.setBackgroundResource(R.color.accent_material_dark_2);
                    var3 = ((ForgetPassActivity)context).submitButton;
                }
                var3.setAlpha(value);
                return;
            }

            case 3:
                ((OtherSetting)context).closeImage.setBackgroundResource(hasFocus ? R.color.accent_material_dark_1 : var4);
                return;

            default: {
                SerieDetails var7 = (SerieDetails)context;

                int btmY = 0;

                try {
                    btmY = var7.episodeGrid.getSelectedView().getBottom() + 10;
                }
                catch (Exception e) {
                }

                GridView grid;
                if (hasFocus) {
                    var7.scrollView.smoothScrollTo(0, btmY);
                    grid = var7.episodeGrid;
                    var4 = R.drawable.selector;
                } else {
                    var7.scrollView.smoothScrollTo(0, 0);
                    grid = var7.episodeGrid;
                }
                grid.setSelector(var4);
                return;
            }
        }
    }
}
