package app.tv.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.melvizo.tvapp.Tv_Home;

public class PosterAnimatorListener extends AnimatorListenerAdapter {
    public final Tv_Home home;
    public final String imageUrl;

    public PosterAnimatorListener(Tv_Home home, String imageUrl) {
        this.home = home;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        u0.h_2<Drawable> request = u0.c.d(home.getApplicationContext())
                .m(imageUrl);
        request.v(j1.c.b());
        ((u0.h_2) request.a(q1.e.q(new x3.b_2(50))).d(a1.m_2.a)).t(home.pageBackground);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        u0.h_2<Drawable> request = u0.c.d(home.getApplicationContext())
                .m(imageUrl);
        request.v(j1.c.b());
        ((u0.h_2) request.a(q1.e.q(new x3.b_2(50))).d(a1.m_2.a)).t(home.pageBackground2);
    }
}
