/*
 * Debounces channel-category selection for TvActivity: each selection stamps a new token on the
 * activity and posts a mode 2 DelayedSelectionTask one second later. That task loads channels only
 * if no newer selection replaced the token.
 */
package app.tv.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.TvActivity;

import java.util.ArrayList;
import java.util.Random;

public class CategorySelectListener implements AdapterView.OnItemSelectedListener {

    public final TvActivity activity;
    public final ArrayList list;

    public CategorySelectListener(TvActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        int rnd = new Random().nextInt(9900) + 99;
        activity.selectionToken = rnd;

        Handler mHandler = new Handler();
        // The list and position are passed instead of an id, so the category id is read from the
        // list when the runnable runs.
        mHandler.postDelayed(new DelayedSelectionTask(this, rnd, list, position), 1000);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
