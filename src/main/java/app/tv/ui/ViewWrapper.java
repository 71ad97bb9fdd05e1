package app.tv.ui;

import android.view.View;

import views.ViewCallbacks.ViewSupplier;

public final class ViewWrapper implements ViewSupplier {

    public final View view;

    public ViewWrapper(View dashboardTopView) {
        view = dashboardTopView;
    }
}
