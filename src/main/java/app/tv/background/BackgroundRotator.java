/*
 * Each run queues Glide loads of the background and poster at the shared index into the view pair
 * the switcher vs is not showing (part 2 while child 0 is displayed, part 1 otherwise), then
 * advances the index; posters is read at that same index.
 */
package app.tv.background;

import com.bumptech.glide.Glide;
import com.melvizo.tvapp.MainActivity;

import app.tv.ui.FlipperLoadListener;
import app.tv.ui.ImageLoadListener2;
import app.tv.ui.ImageReadyListener;
import app.tv.ui.MovieCatalogLoader;
import app.tv.ui.PassThroughLoadListener;

// Log-in screen slideshow: each run loads the next background and poster into the hidden half of the
// switchers; the background's listener flips both switchers once it is ready
public class BackgroundRotator implements Runnable {
    public final MovieCatalogLoader loader;
    public final String[] backgrounds;
    public final int[] count;
    public final String[] posters;

    public BackgroundRotator(MovieCatalogLoader loader, String[] backgrounds, int[] count, String[] posters, int kind) {
        this.loader = loader;
        this.backgrounds = backgrounds;
        this.count = count;
        this.posters = posters;
    }

    @Override
    public void run() {
        // Wraps to 0 past the end or at the first null slot: with 5 slots and 3 filled, the run
        // after index 2 starts again at 0.
        if (count[0] >= backgrounds.length || backgrounds[count[0]] == null) {
            count[0] = 0;
        }
        // If slot 0 is empty too, there is nothing to show, and the index stays 0.
        if (backgrounds[count[0]] == null) {
            return;
        }
        MainActivity activity = loader.activity;
        if (activity.vs.getDisplayedChild() == 0) {
            Glide.with(activity.getApplicationContext()).load(backgrounds[count[0]]).listener(new ImageReadyListener(loader)).into(activity.pbgpart2);
            Glide.with(activity.getApplicationContext()).load(posters[count[0]]).listener(new ImageLoadListener2(loader)).into(activity.cvpart2);
        } else {
            Glide.with(activity.getApplicationContext()).load(backgrounds[count[0]]).listener(new FlipperLoadListener(loader)).into(activity.pbgpart1);
            Glide.with(activity.getApplicationContext()).load(posters[count[0]]).listener(new PassThroughLoadListener(loader)).into(activity.cvpart1);
        }
        count[0]++;
    }
}
