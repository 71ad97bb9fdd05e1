/*
 * Dims a view to half opacity when it loses focus and restores full opacity when it gains focus,
 * with two shared instances built for modes 0 and 1.
 */
package app.tv.ui;

import android.view.View;

public final class AlphaFocusListener implements View.OnFocusChangeListener{
	public static final AlphaFocusListener DEFAULT_FOCUS = new AlphaFocusListener(0);
	public static final AlphaFocusListener ALT_FOCUS = new AlphaFocusListener(1);
	public final int mode;
	public AlphaFocusListener(int mode){
		this.mode = mode;
	}
	@Override
	public final void onFocusChange(View view, boolean focus){
		// Mode 0 and every other mode set the same alpha values, so the mode does not change what
		// a focus change looks like.
		switch(this.mode){
			case 0: {
				if (focus)
			        view.setAlpha(1.0f);
			    else
			        view.setAlpha(0.5f);
				
				break;
			}
			default: {
				if (focus)
			        view.setAlpha(1.0f);
			    else
			        view.setAlpha(0.5f);
				
				break;
			}
		}
	}

}
