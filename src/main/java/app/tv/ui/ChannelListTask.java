/*
 * Loads the channels of one TV category from the API on a background thread. It keeps the raw
 * reply on the activity and appends one map per channel element to the shared channels list. On
 * the UI thread it puts the list into the activity's grid. A reply equal to "session failed"
 * starts a logout task, opens the login screen and finishes both this activity and the current
 * home activity. An empty list with any other reply shows the no-data text instead of the grid.
 */
package app.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.melvizo.tvapp.TvActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChannelListTask extends AsyncTask {
    public static final int INITIAL_VALUE = 0;

    public final TvActivity activity;
    public final String categoryId;
    /**
     * Filled by doInBackground and then handed to both the adapter and the click listener. Entries
     * are appended, never cleared, so the caller decides whether a reload starts from an empty
     * list.
     */
    public final ArrayList channels;

    public ChannelListTask(
            final TvActivity activity,
            final String categoryId,
            final ArrayList channels) {

        super(); // Call super() before accessing any variables

        this.activity = activity;
        this.categoryId = categoryId;
        this.channels = channels;
    }

    @Override
    public Object doInBackground(final Object[] params) {
        int i;
        final ApiClient xmlfunctions = new ApiClient();

        // The raw reply is stored on the activity rather than in a local variable because
        // onPostExecute compares it with the session-failure text after parsing has finished.
        activity.channelsXml =
                xmlfunctions.fetch(
                        activity.getResources().getString(R.string.api_url)
                        + "tv/ch/get/cat/?lang="
                        + TvActivity.language
                        + "&catid=" + categoryId
                        + "&user_loggedsession=" + TvActivity.session);

        // The session value is passed as a separate argument instead of being appended to the
        // logged URL text, and the tag XMLURL marks the entry.
        LogHelper.logCall(
                new StringBuilder()
                        .append(activity.getResources().getString(R.string.api_url))
                        .append("tv/get/ch/cat/?lang=").append(TvActivity.language)
                        .append("&catid=").append(categoryId)
                        .append("&user_loggedsession="),
                TvActivity.session, "XMLURL");

        Log.e("XML", activity.channelsXml);

        Document doc = null;
        try {
            // When parsing throws, doc stays null and the list is left as it was, which leads to
            // the no-data or session branch below.
            doc = xmlfunctions.parseXml(activity.channelsXml);
        }
        catch (final DOMException e) {}
        if (doc != null) {
            final NodeList nl = doc.getElementsByTagName("channel");

            for (i = INITIAL_VALUE; i < nl.getLength(); i++) {
                final HashMap<String, String> map = new HashMap<String, String>();
                final Element e = (Element)nl.item(i);
                // Each map holds four strings under the same names as the child elements they are
                // read from.
                map.put("channel_code", xmlfunctions.getElementText(e, "channel_code"));
                map.put("channel_name", xmlfunctions.getElementText(e, "channel_name"));
                map.put("channel_icon", xmlfunctions.getElementText(e, "channel_icon"));
                map.put("have_package", xmlfunctions.getElementText(e, "have_package"));
                channels.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        // The grid is shown and given an adapter before the empty check, so even an empty list
        // gets an adapter. The branch below may then hide the grid again.
        activity.tvGrid.setVisibility(View.VISIBLE);
        final ChannelListAdapter chadapter =
                new ChannelListAdapter(TvActivity.instance, channels, 0);
        activity.tvGrid.setAdapter(chadapter);

        // A session-failure reply enters this branch whether or not any channel was parsed. The
        // inner check then separates it from a plain empty result.
        if (channels.size() == 0
                || activity.channelsXml.equals("session failed")) {

            if (activity.channelsXml.equals("session failed")) {
                // Running on the thread pool lets the logout proceed in parallel instead of
                // queuing behind other tasks on AsyncTask's default serial executor.
                new LogoutTask9(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);

                final Intent login =
                        new Intent(
                                TvActivity.instance,
                                MainActivity.class);

                TvActivity.instance.startActivity(login);
                Toast.makeText(
                        TvActivity.instance,
                        "Session Fail ,Please Login Again",
                        Toast.LENGTH_SHORT)
                        .show();
                // Both this activity and the home activity are finished so that neither stays on
                // the back stack under the login screen.
                activity.finish();
                HomeActivity.currentActivity.finish();
            }
            else {
                activity.tvGrid.setVisibility(View.GONE);
                activity.noDataText.setVisibility(View.VISIBLE);
            }
        }
        else {
            activity.noDataText.setVisibility(View.GONE);
        }

        // The listener receives this task, the same channel list and the value 7. Clicks therefore
        // see the same maps the adapter shows.
        activity.tvGrid.setOnItemClickListener(
                new ListItemClickListener(
                        this,
                        channels,
                        7));

        // Selection changes are accepted but nothing is done with them.
        activity.tvGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapter) {
            }
        });
        // The progress bar is hidden last, after whichever branch ran, so it disappears in every
        // outcome, including the session-failure path.
        activity.progressBar.setVisibility(View.GONE);

    }
}
