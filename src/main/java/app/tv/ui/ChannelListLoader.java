/*
 * Loads the TV channel list for one category on a background thread, using a per-category file
 * cache, and binds it to one of the home screen rows. The cache file is named tvcache_ plus the
 * category, and HomeActivity's cache-time helpers decide whether it is fresh. A network response
 * is written to the cache and timestamped only when it lacks the text nosession. The XML is turned
 * into one HashMap per channel element and appended to the caller's list. onPostExecute then wraps
 * that list in a ContentListAdapter2 and attaches it, with click handlers, to the Tv or TvR row
 * depending on the category.
 */
package app.tv.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.uflix.appv2.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChannelListLoader extends AsyncTask {
    public final HomeActivity activity;
    public final String category;
    public final ArrayList channels;

    public ChannelListLoader(HomeActivity activity, String category, ArrayList channels) {
        this.activity = activity;
        this.category = category;
        this.channels = channels;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Example: now is 10000 and the last save was 9600, so the gap is 400 and bReloadCache is
        // true, forcing a network fetch.
        int timeServer = (int)(System.currentTimeMillis() / 1000L);
        // a cached list older than 300 seconds is fetched again
        boolean bReloadCache = (timeServer - HomeActivity.getLastCacheTime(activity, "tv", category)) > 300;
        ApiClient client = new ApiClient();
        String xmlContent = "";
        String cacheFile = "tvcache_" + category;
        // The request URL is the api_url string resource plus the category id and the static
        // session token.
        String postURL = activity.getResources().getString(R.string.api_url) + "tv/ch/get/cat/?catid="+category+"&user_loggedsession=" + HomeActivity.sessionToken;
        StringBuffer buffer;
        FileInputStream inputStream;
        InputStreamReader streamReader;
        BufferedReader reader;
        String line;
        // Cache path: readLine drops line terminators, so the joined text holds the file's lines
        // with no newlines between them.
        if (!bReloadCache) {
            buffer = new StringBuffer("");
            try {
                inputStream = this.activity.openFileInput(cacheFile);
                streamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(streamReader);

                while((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                streamReader.close();
                xmlContent = buffer.toString();
                Log.d("XMLCache (TV " + this.category, xmlContent);
            } catch (FileNotFoundException e) {
                xmlContent = client.fetch(postURL);
                // A response containing nosession is neither cached nor timestamped, so the next
                // run fetches again.
                if (!xmlContent.contains("nosession")) {

                    try {
                        FileOutputStream outputStream = this.activity.openFileOutput(cacheFile, Context.MODE_PRIVATE);
                        outputStream.write(xmlContent.getBytes());
                        outputStream.close();
                    } catch (IOException writeError) {
                        writeError.printStackTrace();
                    }
                    HomeActivity.saveCacheTime(this.activity, "tv", this.category);
                }
            } catch (IOException readError) {
                readError.printStackTrace();
            }
        } else {
            xmlContent = client.fetch(postURL);
            try {
                if (!xmlContent.contains("nosession")) {
                    FileOutputStream outputStream = activity.openFileOutput(cacheFile, Context.MODE_PRIVATE);
                    outputStream.write(xmlContent.getBytes());
                    outputStream.close();
                    HomeActivity.saveCacheTime(activity, "tv", this.category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Document document = null;

        // A DOMException is ignored and leaves document null, so no channels are added.
        try {
            document = client.parseXml(xmlContent);
        } catch (DOMException e) {
        }

        if (document != null) {
            NodeList channelNodes = document.getElementsByTagName("channel");

            for(int i = 0; i < channelNodes.getLength(); ++i) {
                // Each channel is mapped to generic content_* keys; content_type is fixed to tv
                // and content_lastpos to NA.
                HashMap item = new HashMap();
                Element element = (Element)channelNodes.item(i);
                item.put("content_type", "tv");
                item.put("content_code", client.getElementText(element, "channel_code"));
                item.put("content_name_en", client.getElementText(element, "channel_name"));
                item.put("content_sub_title", client.getElementText(element, "epg_now"));
                item.put("content_poster", client.getElementText(element, "channel_icon"));
                item.put("have_package", client.getElementText(element, "have_package"));
                item.put("content_background", client.getElementText(element, "channel_screenshot"));
                item.put("content_lastpos", "NA");
                // Items are appended to the list passed in, so existing entries stay and new ones
                // follow them.
                this.channels.add(item);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        ContentListAdapter2 adapter = new ContentListAdapter2(this.activity, this.channels, 1);
        // Only the pop and recent categories are bound to a row; for any other category the
        // adapter is built but attached nowhere.
        if (category == "pop") {
            activity.Tv.setVisibility(View.VISIBLE);
            activity.textCatTv.setVisibility(View.VISIBLE);
            activity.Tv.setAdapter(adapter);
            // The pop row uses ContentClickListener for clicks and ContentClickListener4 kind 0
            // for long clicks; the recent row below uses ContentItemClickListener kind 0 and
            // ContentClickListener for those roles.
            this.activity.Tv.setOnItemClickListener(new ContentClickListener(this, this.channels));
            this.activity.Tv.setOnItemLongClickListener(new ContentClickListener4(this, this.channels,0));
        }
        if (category == "recent") {
            activity.TvR.setVisibility(View.VISIBLE);
            activity.TvR.setAdapter(adapter);
            this.activity.TvR.setOnItemClickListener(new ContentItemClickListener(this, this.channels,0));
            this.activity.TvR.setOnItemLongClickListener(new ContentClickListener(this, this.channels));
        }
    }
}
