package app.tv.ui;

import android.graphics.drawable.Drawable;

public class PassThroughLoadListener implements q1.d_2 {

    public PassThroughLoadListener(MovieCatalogLoader movieCatalogLoaderClass){

    }

    @Override
    public boolean b(Object value, Object model, r1.g_2 target, x0.a_2 dataSource, boolean firstResource) {
        Drawable d =(Drawable)value;

        return false;
    }


    @Override
    public boolean a(a1.s_2 error, Object model, r1.g_2 target, boolean firstResource) {
        return false;
    }
}
