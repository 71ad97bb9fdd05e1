/*
 * Loads one category's channels on a background thread, taking the XML either from a per-category
 * cache file in app-private storage or from the API, then shows them in the activity's gallery.
 * doInBackground picks cache or network from a timestamp in shared preferences. It writes fresh
 * responses back to the cache unless they contain "nosession", then parses them and appends the
 * channels whose have_package is "1" to activity.channelList. onPostExecute runs on the UI thread,
 * binds an adapter over that same list, restores the selection passed in the intent and hides the
 * loader.
 */
package com.melvizo.tvapp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.ChannelLongClickListener;
import app.tv.ui.LogHelper;
import app.tv.ui.MenuItemClickListener;
import app.tv.ui.MixedListAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoryChannelLoader extends AsyncTask {
    public final TvExoPlayerActivityNative activity;
    /**
     * The category is the catid sent to the API and also names the cache file and the timestamp
     * preference; "fav" and "pop" get their own freshness rules below.
     */
    public final String category;

    @Override
    public Object doInBackground(Object... params) {
        boolean expired;
        String line;
        String cached = "";
        // Seconds since the epoch when this category was last cached; the default 0 makes a
        // category that was never cached count as expired.
        int lastCache = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("tv_last_cache_" + category, 0);
        int now = (int) (System.currentTimeMillis() / 1000L);
        // favourites are never served from the cache
        if (Objects.equals(category, "fav")) {
            lastCache = 0;
        }
        // Cached XML counts as fresh for 300 seconds for "pop" and 900 seconds otherwise. Example:
        // cached at 1000 and now 1800 gives 800, which is fresh for an ordinary category but
        // expired for "pop"; for "fav" the difference is the whole epoch time, so it always
        // refetches.
        if (now - lastCache <= (Objects.equals(category, "pop") ? 5 : 15) * 60) {
            expired = false;
        } else {
            expired = true;
        }
        ApiClient httpXmlClient = new ApiClient();
        String cacheFile = LogHelper.startBuilder("tvcache_").append(category).toString();
        // The request carries the category and the activity's static session id.
        String url = activity.getResources().getString(R.string.api_url) + "tv/ch/get/cat/?catid=" + category + "&user_loggedsession=" + TvExoPlayerActivityNative.sessionId;
        String xml = "";

        if (expired) {
            xml = httpXmlClient.fetch(url);
            Log.d(LogHelper.startBuilder("XMLURL (TV ").append(category).append(")").toString(), url);
            try {
                // A response containing "nosession" is neither cached nor timestamped, so the next
                // load fetches again, but it is still parsed below.
                if (!xml.contains("nosession")) {
                    try (FileOutputStream out = activity.openFileOutput(cacheFile, Context.MODE_PRIVATE)) { // closed if the write fails
                        out.write(xml.getBytes());
                    }
                    // Reached only when the write did not throw, so a failed write leaves the old
                    // timestamp in place.
                    TvExoPlayerActivityNative.saveLastCacheTime(activity, "tv", this.category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // readLine strips line endings, so the cached file is rejoined into one string without
            // them.
            StringBuffer stringBuffer = new StringBuffer("");
            try {
                FileInputStream openFileInput = activity.openFileInput(cacheFile);
                InputStreamReader inputStreamReader = new InputStreamReader(openFileInput);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuffer.append(line);
                }
                // Closing the reader also closes the file stream beneath it; if reading throws
                // before this point, cached stays empty.
                inputStreamReader.close();
                cached = stringBuffer.toString();
                Log.d("XMLCache (TV " + this.category, cached);
            } catch (FileNotFoundException fileNotFoundException) {
                // Within the fresh window a missing cache file falls back to the network, and the
                // response is cached under the same "nosession" rule as the expired branch.
                cached = httpXmlClient.fetch(url);
                Log.d(LogHelper.startBuilder("Retry XMLURL (TV ").append(this.category).append(")").toString(), url);
                if (!cached.contains("nosession")) {
                    try {
                        try (FileOutputStream out = activity.openFileOutput(cacheFile, Context.MODE_PRIVATE)) { // closed if the write fails
                            out.write(cached.getBytes());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    TvExoPlayerActivityNative.saveLastCacheTime(activity, "tv", this.category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            xml = cached;
        }
        Document document = null;
        // A DOMException leaves document null, so no channels are added.
        try {
            document = httpXmlClient.parseXml(xml);
        } catch (DOMException e) {
        }
        if (document != null) {
            NodeList elementsByTagName = document.getElementsByTagName("channel");
            for (int i = 0; i < elementsByTagName.getLength(); i++) {
                HashMap<String, String> hashMap = new HashMap<>();
                Element element = (Element) elementsByTagName.item(i);
                hashMap.put("channel_code", httpXmlClient.getElementText(element, "channel_code"));
                hashMap.put("channel_name", httpXmlClient.getElementText(element, "channel_name"));
                hashMap.put("channel_icon", httpXmlClient.getElementText(element, "channel_icon"));
                hashMap.put("have_package", httpXmlClient.getElementText(element, "have_package"));
                // Only channels whose have_package text is exactly "1" reach the list; the map
                // built for any other channel is dropped.
                if (httpXmlClient.getElementText(element, "have_package").equals("1")) {
                    activity.channelList.add(hashMap);
                }
            }
        }
        return null;
    }

    public CategoryChannelLoader(TvExoPlayerActivityNative activity, String category) {
        super();
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The adapter wraps the same list object that doInBackground filled.
        MixedListAdapter mixedListAdapter = new MixedListAdapter(activity.getApplicationContext(), activity.channelList, 1);
        activity.channelGallery.setAdapter(mixedListAdapter);
        activity.channelGallery.setOnItemClickListener(new MenuItemClickListener(this, 1));
        activity.channelGallery.setOnItemLongClickListener(new ChannelLongClickListener(this));
        // SUBCATPOSITION restores a previous selection; it is applied only when it fits the list,
        // so a value of 5 with three channels keeps the default selection.
        this.activity.tempIndex = this.activity.getIntent().getExtras().getInt("SUBCATPOSITION");
        if (activity.tempIndex < activity.channelList.size()) {
            activity.channelGallery.setSelection(activity.tempIndex);
        }
        this.category.equals("fav");
        activity.channelGallery.setOnItemSelectedListener(activity.new OverlayItemSelectedListener());
        this.activity.loader.setVisibility(View.GONE);
        // Cleared last, after the gallery is wired and the loader hidden.
        this.activity.loadingCategory = java.lang.Boolean.valueOf(false);
    }
}
