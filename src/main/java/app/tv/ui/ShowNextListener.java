package app.tv.ui;

import android.graphics.drawable.Drawable;

import a1.s_2;
import com.melvizo.tvapp.HomeActivity;
import q1.d_2;
import r1.g_2;
import x0.a_2;

public class ShowNextListener implements d_2 {
    public final HomeActivity activity;
    public ShowNextListener(HomeActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean b(Object result, Object model, g_2 target, a_2 dataSource, boolean isFirstResource) {
        Drawable d = (Drawable) result;
        this.activity.switcher2.showNext();
        return false;
    }

    @Override
    public boolean a(s_2 error, Object model, g_2 target, boolean isFirstResource) {
        return false;
    }

}
