/*
 * Fades a view in over half a second when Glide applies its view-property transition.
 */
package app.tv.ui;

import android.view.View;

import com.bumptech.glide.request.transition.ViewPropertyTransition;

public final class ViewWrapper implements ViewPropertyTransition.Animator {

    public final View view;

    public ViewWrapper(View dashboardTopView) {
        view = dashboardTopView;
    }

    // Fades the loaded image in
    @Override
    public void animate(View target) {
        target.setAlpha(0f);
        // Starts fully transparent and reaches full opacity in 500 ms; a ViewPropertyAnimator runs
        // without an explicit start().
        target.animate().alpha(1f).setDuration(500);
    }
}
