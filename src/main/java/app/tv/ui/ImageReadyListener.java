package app.tv.ui;

import android.graphics.drawable.Drawable;

public class ImageReadyListener implements q1.d_2 {
    public final MovieCatalogLoader owner;
    public ImageReadyListener(MovieCatalogLoader o) { this.owner = o; }

    @Override public boolean a(a1.s_2 e, Object m, r1.g_2 t, boolean f) { return false; }

    @Override
    public boolean b(Object resource, Object m, r1.g_2 t, x0.a_2 s, boolean f) {
        Drawable d = (Drawable) resource;
        owner.activity.loadingFlipper.showNext();
        owner.activity.contentFlipper.showNext();
        return false;
    }
}
