package app.tv.ui;

import android.graphics.drawable.Drawable;

public class ImageLoadListener2 implements q1.d_2 {
    
    public ImageLoadListener2(MovieCatalogLoader activity) {
    }

    @Override
    public boolean a(a1.s_2 exception, Object model, r1.g_2 target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, r1.g_2 target, x0.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        return false;
    }
}
