/*
 * Loads series categories for SeriesActivity.language. It reads a per-language cache file unless
 * cacheExpired is set, and fetches from the API when the cache is expired or the file is missing.
 * Fetched XML without nosession is saved to the cache, and cacheId is recorded in shared
 * preferences. Each category element becomes a map of category_id and category_name added to the
 * caller's list. On the UI thread that list backs a CategoryAdapter in categoryGallery, whose
 * selection listener schedules a delayed load.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.SeriesActivity;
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

public class SeriesCategoriesTask extends AsyncTask {
	public final SeriesActivity activity;
	public final int cacheId;
	/**
	 * Caller-owned list that doInBackground appends to without clearing first, and that the
	 * adapter and selection listener later index by position.
	 */
	public final ArrayList categories;

	public SeriesCategoriesTask(SeriesActivity activity, int cacheId, ArrayList categories) {
		this.activity = activity;
		this.cacheId = cacheId;
		this.categories = categories;
	}

	@Override
	public Object doInBackground(Object[] params) {
		ApiClient api = new ApiClient();
		String XmlUrl = activity.getResources().getString(R.string.api_url) + "cats/get/series/?lang=" + SeriesActivity.language;
		String cacheName = LogHelper.startBuilder("seriescats_").append(SeriesActivity.language).toString();
		String xmlString = "";
		if (!activity.cacheExpired) {
			try {
				StringBuffer fileContent = new StringBuffer("");
				FileInputStream fis = activity.openFileInput(cacheName);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader buffreader = new BufferedReader(isr);
				String readString;
				// Lines are appended without their breaks, so the cached XML reaches the parser as
				// one line.
				while ((readString = buffreader.readLine()) != null) {
					fileContent.append(readString);
				}
				isr.close();
				xmlString = fileContent.toString();
				Log.d("XMLCache (Series Cats", xmlString);
			} catch (FileNotFoundException ignored) {
				// Only FileNotFoundException leads to a fetch. Other IOExceptions are printed, and
				// xmlString stays empty.
				xmlString = api.fetch(XmlUrl);
				Log.d("XMLURL (Series Cats", XmlUrl);
				// Replies containing nosession are neither cached nor recorded, so a later run
				// fetches them again.
				if (!xmlString.contains("nosession")) {
					try {
						FileOutputStream fos = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
						fos.write(xmlString.getBytes());
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs even when the file write above failed, since that IOException is caught
					// on its own.
					SharedPreferences settings = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("vodcats_last_cache", cacheId);


					editor.commit();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			xmlString = api.fetch(XmlUrl);
			Log.d("XMLURL (Series Cats", XmlUrl);
			try {
				// Here the write and the preference update share a single try, so a failed write
				// also skips recording cacheId.
				if (!xmlString.contains("nosession")) {
					FileOutputStream fos = activity.openFileOutput(cacheName, Context.MODE_PRIVATE);
					fos.write(xmlString.getBytes());
					fos.close();
					SharedPreferences settings = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("vodcats_last_cache", cacheId);


					editor.commit();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Document doc = null;
		try {
			// A DOMException leaves doc null, so nothing is added and the gallery is filled from
			// the list as it already is.
			doc = api.parseXml(xmlString);
		} catch (DOMException ignored) {
		}
		if (doc != null) {
			NodeList categories = doc.getElementsByTagName("category");
			for (int i1 = 0; i1 < categories.getLength(); i1++) {
				HashMap<String, String> map = new HashMap<>();
				Element cat = (Element) categories.item(i1);
				map.put("category_id", api.getElementText(cat, "category_id"));
				map.put("category_name", api.getElementText(cat, "category_name"));

				this.categories.add(map);
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		final CategoryAdapter adapter = new CategoryAdapter(activity, categories, 0);
		activity.categoryGallery.setAdapter(adapter);
		activity.categoryGallery.setOnItemSelectedListener(new SeasonListLoaderActor());
		activity.loader.setVisibility(View.GONE);
		// Selects lastCatPos only after the adapter and the listener are set.
		activity.categoryGallery.setSelection(SeriesCategoriesTask.this.activity.lastCatPos);
	}

	public class SeasonListLoaderActor implements AdapterView.OnItemSelectedListener {
		public final SeriesCategoriesTask task = SeriesCategoriesTask.this;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				view.setSelected(true);
				view.setAlpha(1.0f);
				final String catId = (String) ((HashMap) SeriesCategoriesTask.this.categories.get(position)).get("category_id");
				// nextInt(9900) + 99 gives a token in 99..9998. It is stored in selectionToken and
				// passed, with position and category id, to the runnable below.
				int i = (new Random()).nextInt(10000 - 100) + 99;
				activity.selectionToken = i;
				// The load runs 1000 ms later through a Handler on the current thread's looper,
				// not straight away.
				new Handler().postDelayed(new DelayedSelectionTask(this, i, position, catId, 1), 1000);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	}
}
