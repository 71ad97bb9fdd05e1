package app.tv.ui;

import a1.s_2;

import com.melvizo.tvapp.HomeActivity;

import q1.d_2;

import r1.g_2;

import x0.a_2;

public class ImageLoadListener implements d_2 {
    public final HomeActivity activity;

    public ImageLoadListener(HomeActivity activity) {
        this.activity   = activity;
    }
    
    @Override
    public boolean a(s_2 glideException, Object o, g_2 n, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(Object drawable, Object o, g_2 n, a_2 d, boolean isFirstResource) {
        activity.switcher.showNext();
        return false;
    }
}
