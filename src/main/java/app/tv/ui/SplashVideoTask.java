/*
 * Reads the splash video URL from the app element of the version XML on a background thread. On
 * the UI thread it plays that URL in the intro screen's VideoView. It also records a screen scale
 * and width in the "ihdfiveUserInfo" preferences. Devices reporting both the television and the
 * leanback-only features get fixed values; all others get their measured density and width in dp.
 * Completion, touch and error listeners are attached after playback has been requested.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.VideoView;

import com.melvizo.tvapp.IntroActivity;
import com.uflix.appv2.R;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplashVideoTask extends AsyncTask {
    public static final int DEFAULT_VALUE = 0;

    public final IntroActivity activity;
    /**
     * Out-slot shared with the caller. Index 0 ends up with the splash_video text of the last app
     * element, or keeps the caller's value if there is none.
     */
    public final String[] splashVideoUrls;

    public SplashVideoTask(final IntroActivity activity, final String[] splashVideoUrls) {

        super(); // Call super() before accessing any variables

        this.activity = activity;
        this.splashVideoUrls = splashVideoUrls;
    }

    @Override
    public Object doInBackground(final Object[] params) {

        int i;

        final ApiClient xmlfunctions = new ApiClient();
        final String xml =
            xmlfunctions.fetch(activity.getResources().getString(R.string.version_url));
        Log.e("bg", "grabbing new background");
        Document doc = null;
        try {
            doc = xmlfunctions.parseXml(xml);
        }
        catch (final DOMException e) {}
        if (doc != null) {
            final NodeList nl = doc.getElementsByTagName("app");

            for (i = DEFAULT_VALUE; i < nl.getLength(); i++) {
                final Element e = (Element)nl.item(i);
                splashVideoUrls[0] = xmlfunctions.getElementText(e, "splash_video");
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        final String videoUrl = splashVideoUrls[0];
        final VideoView vidView = (VideoView) activity.findViewById(R.id.videoView);
        vidView.requestFocus();
        // The prepared listener is set before setVideoURI, so it is already in place when
        // VideoView finishes preparing the new source.
        final VideoPreparedListener sizer = new VideoPreparedListener(vidView, 0);
        vidView.setOnPreparedListener(sizer);

        vidView.setVideoURI(Uri.parse(videoUrl));
        vidView.requestFocus();

        final Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics displayatr = new DisplayMetrics();
        display.getMetrics(displayatr);

        final float logDens = activity.getResources().getDisplayMetrics().density;
        final float logWidth = logDens;

        // Width in density-independent pixels: raw pixel width divided by density. For example,
        // 1920 px at density 2.0 gives 960.
        final int width = (int) (displayatr.widthPixels / logWidth);

        SharedPreferences user = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = user.edit();

        Log.d("ScreenTV", "" + activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION));
        Log.d("ScreenLeanBack", "" + activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK));
        Log.d("ScreenLeanBackOnly", "" + activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY));
        // Both features must be present. A device with only one of them takes the measured-value
        // branch.
        final boolean isLeanbackOnly =
                activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK_ONLY);
        if (isLeanbackOnly) {
            // Fixed values: DENSITY_HIGH, which is 240 dpi, and a width of 1280.
            prefsEditor.putInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
            prefsEditor.putInt("screen_width", 1280);
        }
        else {
            prefsEditor.putInt("screen_scale", displayatr.densityDpi);
            prefsEditor.putInt("screen_width", width);
        }
        // commit writes synchronously on the UI thread, so the values are stored before the
        // listeners below are attached.
        prefsEditor.commit();

        vidView.setOnCompletionListener(new PlaybackFinishListener(this));

        // The touch listener receives this task and the value 0.
        vidView.setOnTouchListener(new PlayerTouchListener2(this, 0));

        vidView.setOnErrorListener(NoOpErrorListener.INSTANCE);
    }
}
