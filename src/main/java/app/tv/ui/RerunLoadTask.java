/*
 * Loads the series of one rerun category, using a private file cache whose age is kept in shared
 * preferences, and fills the rerun screen when done. The worker step decides between a network
 * fetch and the cached file. It writes any fetched response without "nosession" back to the cache,
 * then turns each serie element into a map of content_* keys appended to items. The UI step sets
 * an adapter and click listener, loads the first item's background with Glide and hides the
 * loader. When this category was the last one viewed, it also restores the stored scroll position.
 */
package app.tv.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvizo.tvapp.RerunActivity;
import com.uflix.appv2.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RerunLoadTask extends AsyncTask {
    public final RerunActivity activity;
    public final String category;
    /**
     * A caller-owned list filled by doInBackground and read in onPostExecute, which AsyncTask runs
     * only after the worker step returns.
     */
    public final ArrayList items;

    @Override
    public Object doInBackground(Object[] params) {
        // A missing value reads as 0, so the first load of a category always refreshes, because
        // the current epoch seconds far exceed the window.
        int lastCache = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("series_last_cache_" + category, 0);
        long now = System.currentTimeMillis() / 1000;
        // Math.toIntExact throws ArithmeticException once epoch seconds no longer fit in an int.
        int nowSeconds = Math.toIntExact(now);
        // the latest list is refetched after 15 minutes, categories after 30
        boolean needsRefresh = nowSeconds - lastCache > (Objects.equals(category, "rerun_latest") ? 15 : 30) * 60;
        ApiClient client = new ApiClient();
        // rerun_latest has its own endpoint; any other category value is sent as catid together
        // with the static language.
        String url = category.equals("rerun_latest") ? activity.getResources().getString(R.string.api_url) + "series/get/latest/?user_loggedsession=" + RerunActivity.session : activity.getResources().getString(R.string.api_url) + "series/get/cat/?lang=" + RerunActivity.language + "&catid=" + category + "&user_loggedsession=" + RerunActivity.session;
        // Only this masked copy of the URL is logged, with the session replaced by ***.
        String logUrl = url.replace("user_loggedsession=" + RerunActivity.session, "user_loggedsession=***");
        String cacheKey = "reruncache_".concat(category);
        StringBuffer stringBuffer = new StringBuffer("");
        String xml = "";
        if (needsRefresh) {
            xml = client.fetch(url);
            Log.d("XMLURL (Rerun ".concat(category).concat(")"), logUrl);
            try {
                // A response containing "nosession" is neither cached nor timestamped, so the next
                // run fetches again; it is still parsed below.
                if (!xml.contains("nosession")) {
                    FileOutputStream fos = activity.openFileOutput(cacheKey, Context.MODE_PRIVATE);
                    fos.write(xml.getBytes());
                    fos.close();
                    // The timestamp is saved only after the write succeeded, because an
                    // IOException skips this call.
                    RerunActivity.saveLastCache(activity, "series", category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                FileInputStream fis = activity.openFileInput(cacheKey);
                InputStreamReader reader = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String line;
                // readLine drops line terminators, so the cached XML is rebuilt as one line
                // without its original newlines.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                reader.close();
                fis.close();
                xml = stringBuffer.toString();
                Log.d("XMLCache (Rerun ".concat(category).concat(")"), xml);
            } catch (FileNotFoundException e) {
                xml = client.fetch(url);
                Log.d("Retry XMLURL (Rerun ".concat(category).concat(")"), logUrl);
                if (!xml.contains("nosession")) {
                    try {
                        FileOutputStream fos = activity.openFileOutput(cacheKey, Context.MODE_PRIVATE);
                        fos.write(xml.getBytes());
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    RerunActivity.saveLastCache(activity, "series", category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Document document = null;
        try { document = client.parseXml(xml); } catch (DOMException ignored) { }
        if (document != null) {
            NodeList nodes = document.getElementsByTagName("serie");
            for (int i = 0; i < nodes.getLength(); i++) {
                HashMap map = new HashMap();
                Element element = (Element) nodes.item(i);
                // Each map is tagged "serie", and the serie_* tags are renamed to content_* keys;
                // available_res, ep_number and has_mkv keep their tag names.
                map.put("content_type", "serie");
                map.put("content_code", client.getElementText(element, "serie_code"));
                map.put("content_name_en", client.getElementText(element, "serie_name"));
                map.put("content_youtubeid", client.getElementText(element, "serie_youtubeid"));
                map.put("content_director", client.getElementText(element, "serie_director"));
                map.put("content_actors", client.getElementText(element, "serie_actors"));
                map.put("content_year", client.getElementText(element, "serie_year"));
                map.put("content_studio", client.getElementText(element, "serie_studio"));
                map.put("content_rating", client.getElementText(element, "serie_rating"));
                map.put("content_poster", client.getElementText(element, "serie_poster"));
                map.put("content_background", client.getElementText(element, "serie_background"));
                map.put("content_imdbrating", client.getElementText(element, "serie_imdbrating"));
                map.put("content_country", client.getElementText(element, "serie_country"));
                map.put("content_audio", client.getElementText(element, "serie_audio"));
                map.put("content_subtitles", client.getElementText(element, "serie_subtitles"));
                map.put("content_description", client.getElementText(element, "serie_description"));
                map.put("available_res", client.getElementText(element, "available_res"));
                map.put("content_seasons", client.getElementText(element, "serie_seasons"));
                map.put("content_tags", client.getElementText(element, "serie_tags"));
                map.put("ep_number", client.getElementText(element, "ep_number"));
                map.put("has_mkv", client.getElementText(element, "has_mkv"));
                items.add(map);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // With no items, the list isn't touched and the loader stays visible.
        if (items.size() > 0) {
            activity.RerunList.setVisibility(View.VISIBLE);
            CategoryAdapter adapter = new CategoryAdapter(activity, items, 2);
            activity.RerunList.setAdapter(adapter);
            // The screen background comes from the first item in the list.
            String background = (String) ((HashMap) items.get(0)).get("content_background");
            RequestBuilder request = Glide.with(activity.getApplicationContext()).load(background);
            request.transition(DrawableTransitionOptions.withCrossFade());
            ((RequestBuilder) ((RequestBuilder) request.placeholder(R.drawable.background)).apply(RequestOptions.bitmapTransform(new RoundedCorners(50))).diskCacheStrategy(DiskCacheStrategy.ALL)).into(activity.background);
            activity.RerunList.setOnItemClickListener(new ListItemClickListener(this, items, 4));
            // Both callbacks are empty, so this listener replaces any earlier one without acting
            // on selection.
            activity.RerunList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            activity.loader.setVisibility(View.GONE);
            Log.d("currentCat", category);
            Log.d("savedCat", activity.lastCategory);
            // The scroll position is restored only when returning to the category viewed last; the
            // stored value is applied once, then 0 is passed to saveScrollPosition.
            if (Objects.equals(category, activity.lastCategory)) {
                activity.savedScrollPos = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).getInt("reruns_scroll_pos", 0);
                Log.d("ScrollTo", String.valueOf(activity.savedScrollPos));
                activity.RerunList.setSelection(activity.savedScrollPos);
                activity.RerunList.requestFocus();
                activity.saveScrollPosition(0);
            }
        }
    }

    public RerunLoadTask(RerunActivity activity, String category, ArrayList items) {
        this.activity = activity;
        this.category = category;
        this.items = items;
    }
}
