/*
 * Scrolls the series details screen when a season item is selected, to seasonsHeaderTop plus the
 * item's bottom plus 10 pixels.
 */
package app.tv.ui;

import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.SerieDetails;

public class SerieScrollListener implements AdapterView.OnItemSelectedListener {

    public final SerieDetails details;

    public SerieScrollListener(SerieDetails details) {
        this.details = details;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // E.g. header top 400 and item bottom 120 give 520, so the view scrolls to 530. Any
            // exception is ignored and the scroll is skipped.
            int scroll_y = details.seasonsHeaderTop + view.getBottom();
            details.scrollView.smoothScrollTo(0, (scroll_y + 10));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
