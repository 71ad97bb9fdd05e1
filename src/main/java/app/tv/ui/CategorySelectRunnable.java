/*
 * Runs a deferred category selection for either the movie screen or the reruns screen, chosen by
 * kind. Each run first checks that the activity's selectionToken still equals the token captured
 * at construction, so a selection that a newer one has replaced is dropped. Only the current
 * selection saves its position and category code to shared preferences and then loads content.
 * Kind 0 hands the code to the movie activity's loadCategory; any other kind hides the rerun list,
 * shows the loader and starts a RerunLoadTask.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.MovieActivity;
import com.melvizo.tvapp.RerunActivity;

import java.util.ArrayList;

/**
 * owner must be a VodCategoriesTask.SelectionListener when kind is 0 and a
 * RerunCategoriesTask.SelectionListener for any other kind, because run casts it to match.
 */
public final class CategorySelectRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final int selectionToken;
    public final int pos;
    public final String category;

    public CategorySelectRunnable(Object owner, int selectionToken, int pos, String category, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.selectionToken = selectionToken;
        this.pos = pos;
        this.category = category;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
            {
                VodCategoriesTask.SelectionListener listener = (VodCategoriesTask.SelectionListener) owner;
                int requestPos = selectionToken;
                int catPos = pos;
                String catCode = category;
                MovieActivity movieActivity = listener.outer.activity;
                // A mismatch means the user has moved to another category since this was posted,
                // e.g. token 3 captured while the activity now holds 4, so nothing is saved or
                // loaded.
                if (movieActivity.selectionToken != requestPos) {
                    return;
                }
                SharedPreferences.Editor edit = movieActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                edit.putInt("movie_last_cat_pos", Integer.valueOf(catPos));
                edit.putString("movie_last_cat", catCode);
                // commit writes synchronously, so the position and code are stored before loading
                // begins.
                edit.commit();
                listener.outer.activity.loadCategory(catCode);
                return;
            }
            default:
            {
                RerunCategoriesTask.SelectionListener listener2 = (RerunCategoriesTask.SelectionListener) owner;
                int requestPos2 = selectionToken;
                int catPos2 = pos;
                String catCode2 = category;
                RerunActivity rerunActivity = listener2.outer.activity;
                if (rerunActivity.selectionToken != requestPos2) {
                    return;
                }
                SharedPreferences.Editor edit2 = rerunActivity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                edit2.putInt("reruns_last_cat_pos", Integer.valueOf(catPos2));
                edit2.putString("reruns_last_cat", catCode2);
                edit2.commit();
                RerunActivity rerunActivity2 = listener2.outer.activity;
                rerunActivity2.RerunList.setVisibility(View.GONE);
                rerunActivity2.loader.setVisibility(View.VISIBLE);
                // A fresh empty list is passed for the task to fill, and the serial executor
                // queues this task behind earlier ones on that executor instead of running it in
                // parallel.
                new RerunLoadTask(rerunActivity2, catCode2, new ArrayList()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, rerunActivity2);
                return;
            }
        }
    }
}
