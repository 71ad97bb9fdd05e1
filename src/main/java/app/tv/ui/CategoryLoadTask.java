/*
 * Loads the category list for the activity's current language, either from the network or from a
 * private cached file, and adds one map per category with category_id and category_name to the
 * caller's list. doInBackground picks the source from activity.cacheExpired. It writes fresh
 * responses to the cache file and records lastCache in shared preferences, then parses the XML.
 * onPostExecute runs on the UI thread, binds the list to the category gallery and restores the
 * last selected position. Selecting a gallery item goes through the inner listener, which hands
 * the choice to DelayedSelectionTask after a one-second delay.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.PrivateActivity;
import com.uflix.appv2.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoryLoadTask extends AsyncTask {

    public final PrivateActivity activity;
    /**
     * Stored under vodcats_last_cache after a download is cached; this class writes it but never
     * compares it.
     */
    public final int lastCache;
    /**
     * Filled in the background and then given to the adapter; entries are appended without
     * clearing, so a list that already holds maps keeps them ahead of the new ones.
     */
    public final ArrayList categories;

    public CategoryLoadTask(PrivateActivity activity, int lastCache, ArrayList categories) {
        this.activity = activity;
        this.lastCache = lastCache;
        this.categories = categories;
    }

    @Override
    public Object doInBackground(Object[] params) {
        ApiClient client = new ApiClient();
        String xmlStr;
        String xmlURL = activity.getResources().getString(R.string.api_url)
                + "cats/get/xxx_v2/?lang=" + PrivateActivity.language;
        // One cache file per language, e.g. language "en" gives "xxxcats_en", so switching
        // language never reads another language's cached list.
        String fileName = "xxxcats_" + PrivateActivity.language;

        if (activity.cacheExpired) {
            xmlStr = client.fetch(xmlURL);
            Log.d("XMLURL (XXX Cats", xmlURL);

            try {
                // A response containing "nosession" is neither cached nor recorded as fresh, so
                // the next load fetches again; it is still parsed below.
                if (!xmlStr.contains("nosession")) {
                    FileOutputStream outputStream = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
                    outputStream.write(xmlStr.getBytes());
                    outputStream.close();

                    SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    editor.putInt("vodcats_last_cache", lastCache);
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // readLine drops line breaks, so the cached lines are joined into one string without
            // separators.
            StringBuffer datax = new StringBuffer("");
            xmlStr = "";
            try {
                FileInputStream fIn = activity.openFileInput(fileName);
                InputStreamReader isr = new InputStreamReader(fIn);
                BufferedReader buffreader = new BufferedReader(isr);
                String readString;
                while ((readString = buffreader.readLine()) != null) {
                    datax.append(readString);
                }
                isr.close();
                xmlStr = datax.toString();
                Log.d("XMLCache (XXX Cats", xmlStr);
            } catch (FileNotFoundException e) {
                xmlStr = client.fetch(xmlURL);
                Log.d("XMLURL (XXX Cats", xmlURL);

                if (!xmlStr.contains("nosession")) {
                    try {
                        FileOutputStream outputStream = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
                        outputStream.write(xmlStr.getBytes());
                        outputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // The preference is written even if the file write just failed, because the
                    // editor runs after the inner catch.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE).edit();
                    editor.putInt("vodcats_last_cache", lastCache);
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Document doc = null;
        try {
            // A DOMException is swallowed and doc stays null, so categories gets no new entries.
            doc = client.parseXml(xmlStr);
        } catch (DOMException e) {
        }
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("category");
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                Element e = (Element) nl.item(i);
                map.put("category_id", client.getElementText(e, "category_id"));
                map.put("category_name", client.getElementText(e, "category_name"));
                categories.add(map);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The adapter gets the same list object filled in doInBackground, so gallery positions
        // match list indexes.
        CategoryAdapter adapter = new CategoryAdapter(activity, categories, 0);
        activity.categoryGallery.setAdapter(adapter);
        activity.categoryGallery.setOnItemSelectedListener(new CategorySelectedListener());

        activity.loader.setVisibility(View.GONE);
        // Restores the position kept on the activity after the listener is attached, so that
        // listener handles this selection too.
        activity.categoryGallery.setSelection(activity.lastCategoryPos);
    }

    public class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
        // Read by DelayedSelectionTask to reach the activity
        public final CategoryLoadTask task = CategoryLoadTask.this;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
            view.setSelected(true);
            view.setAlpha(1);
            // position indexes categories directly, which holds because the adapter was built from
            // this list.
            final String catId = (String) ((HashMap) categories.get(position)).get("category_id");
            // nextInt(9900) gives 0 to 9899, so tokens run from 99 to 9998. Each selection
            // overwrites the activity's token, so only the last of several quick selections still
            // matches when its delayed runnable runs.
            int rnd = new Random().nextInt(9900) + 99;
            activity.selectionToken = rnd;

            Handler mHandler = new Handler();
            // Mode 0 routes the runnable to the private-category branch; index and catId are
            // captured now, not looked up after the delay.
            mHandler.postDelayed(new DelayedSelectionTask(this, rnd, position, catId, 0), 1000);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
