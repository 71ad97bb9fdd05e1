/*
 * Makes any editor action on the search field, whatever its action id or key event, act like a
 * press of the search button; returning true marks the action as handled.
 */
package app.tv.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.melvizo.tvapp.SearchActivity;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        this.activity.searchButton.performClick();
        return true;
    }
}
