/*
 * Focus listener whose mode picks the effect: mode 0 paints the home menu button in the primary
 * colour while it has focus and transparent otherwise, and other modes only check that the
 * controller is not null.
 */
package app.tv.ui;

import android.view.View;

import com.uflix.appv2.R;

import java.util.Objects;

public final class FocusHighlightListener3 implements View.OnFocusChangeListener {
   public final MainMenuController controller;
   public final int mode;

   public FocusHighlightListener3(MainMenuController controller, int mode) {
      this.mode = mode;
      this.controller = controller;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      switch (this.mode) {
         case 0:
            MainMenuController menu = this.controller;
            // Reads btnMenuHome from the controller, so bindMenu must have assigned it before
            // focus can change.
            menu.btnMenuHome.setBackgroundColor(menu.activity.getResources().getColor(hasFocus ? R.color.colorPrimary : R.color.transparent));
            return;
         case 1:
            Objects.requireNonNull(this.controller);
            return;
         default:
            Objects.requireNonNull(this.controller);
      }
   }
}
