/*
 * Fetches the TV category list for the owning player screen on a background thread, then wires it
 * into the category gallery on the UI thread. doInBackground builds the request from the api_url
 * resource, the static language code and the owner's private flag, parses the XML reply and
 * appends one id/name map per category element to the owner's categoryList. onPostExecute shows
 * that list, restores the selected category and, if the owner asked for it, replays the current
 * channel.
 */
package com.melvizo.tvapp;

import android.os.AsyncTask;
import android.util.Log;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.MixedListAdapter;

import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoryLoadTask extends AsyncTask<Object, Object, Object> {
    public final TvExoPlayerActivityNative owner;
    public CategoryLoadTask(TvExoPlayerActivityNative owner) {
        this.owner = owner;
    }

    public Object doInBackground(Object... params) {
        ApiClient apiClient = new ApiClient();

        String apiUrl = this.owner.getResources().getString(R.string.api_url);
        // With the defaults this ends in "cats/get/tv/?lang=th&vip=false"; the Boolean is written
        // as "true" or "false".
        String categoriesUrl = apiUrl + "cats/get/tv/?lang=" + TvExoPlayerActivityNative.languageCode + "&vip=" + this.owner.privateEnabled;
        String xmlResponse = apiClient.fetch(categoriesUrl);
        Log.d("XMLURL (TV Cats", categoriesUrl);
        Document xmlDoc = null;

        try {
            xmlDoc = apiClient.parseXml(xmlResponse);
        } catch (DOMException e) {
        }

        // A failed parse leaves xmlDoc null, so nothing is added and the gallery is built from
        // whatever categoryList already holds.
        if (xmlDoc != null) {
            NodeList categoryNodes = xmlDoc.getElementsByTagName("category");

            for (int i = 0; i < categoryNodes.getLength(); ++i) {
                HashMap<String, String> categoryMap = new HashMap<>();
                Element categoryElement = (Element) categoryNodes.item(i);
                categoryMap.put("category_id", apiClient.getElementText(categoryElement, "category_id"));
                categoryMap.put("category_name", apiClient.getElementText(categoryElement, "category_name"));
                // Rows go straight into the owner's list from the worker thread; the adapter over
                // that list is only created afterwards in onPostExecute.
                this.owner.categoryList.add(categoryMap);
            }
        }

        return null;
    }

    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        MixedListAdapter adapter = new MixedListAdapter(owner, owner.categoryList, 0);
        owner.categoryGallery.setAdapter(adapter);
        owner.categoryPosition = owner.getIntent().getExtras().getInt("CATPOSITION");
        owner.getApplicationContext();
        owner.categoryGallery.setOnItemSelectedListener(owner.new CategorySelectedListener());

        // 9999 is the default when no "lastselcat" was saved, so a first run starts at position 1;
        // the saved position is also replaced by 1 when it is 10 and private content is off.
        if (owner.lastCategoryIndex != 9999 && (owner.categoryPosition != 10 || owner.privateEnabled)) {
            owner.categoryGallery.setSelection(owner.categoryPosition);
        } else {
            owner.categoryGallery.setSelection(1);
        }

        if (owner.pendingRefresh) {
            owner.pendingRefresh = false;
            // Ids containing "xxx-" are swapped for a fixed channel before the replay, with an
            // empty icon.
            if (owner.channelId.contains("xxx-")) {
                owner.channelId = "hd-ch3";
                owner.channelName = "Channel 3";
                owner.channelIcon = "";
            }

            Log.e("sentdata", owner.channelId);
            owner.playChannel(owner.channelId, owner.channelName, owner.channelIcon);
        }

    }

}
