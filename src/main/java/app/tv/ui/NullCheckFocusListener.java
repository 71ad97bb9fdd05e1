/*
 * Focus listener whose only action, in every mode, is to require a non-null target controller,
 * throwing NullPointerException on a focus change when it is null.
 */
package app.tv.ui;

import android.view.View;

import java.util.Objects;

public final class NullCheckFocusListener implements View.OnFocusChangeListener{
	public final MainMenuController target;
	public final int mode;
	public NullCheckFocusListener(MainMenuController target, int mode){
		this.mode = mode;
		this.target = target;
	}
	@Override
	public final void onFocusChange(View view, boolean focus){
		switch(this.mode){
			default:
				Objects.requireNonNull(this.target);
				break;
			
		}
	}

}
