/*
 * Loads the VOD category list for the current language in the background and hands it to the movie
 * activity's category gallery. The XML comes from a per-language private cache file, unless the
 * activity asks for a refresh or the file is missing. In that case it is fetched from the API and,
 * unless it contains nosession, written back to the cache with the cache version stored in shared
 * preferences. Each category element becomes a map with an id and name added to the shared
 * categories list, which onPostExecute then binds on the UI thread.
 */
package app.tv.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.melvizo.tvapp.MovieActivity;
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

public class VodCategoriesTask extends AsyncTask {
    /**
     * Shared with the caller and only appended to, never cleared, so a second run on the same list
     * adds the categories again.
     */
    public final ArrayList categories;
    public final MovieActivity activity;
    public final int cacheVersion;
    public VodCategoriesTask(MovieActivity activity, int cacheVersion, ArrayList categories) {
        super();
        this.activity = activity;
        this.cacheVersion = cacheVersion;
        this.categories = categories;
    }
    @Override
	public Object doInBackground(Object[] params) {
        ApiClient c = new ApiClient();
        String homeCatsURI = activity.getResources().getString(R.string.api_url) + "cats/get/vod/?lang=" + MovieActivity.language;
        // The cache file name is built from moviecats_ and the language, so each language keeps
        // its own cached copy.
        String cacheKey = LogHelper.startBuilder("moviecats_").append(MovieActivity.language).toString();
        boolean needRefresh = activity.needsRefresh;
        String xml = "";
        if (!needRefresh) {
        	
            try {
                FileInputStream _file_ = activity.openFileInput(cacheKey);
                InputStreamReader s = new InputStreamReader(_file_);
                BufferedReader b = new BufferedReader(s);
                StringBuffer log = new StringBuffer("");
                String l;
                // readLine drops line breaks, so the cached XML is rejoined as one line.
                while ((l=b.readLine())!=null) {
                	log.append(l);
                }
                s.close();
                xml = log.toString();    
                Log.d("XMLCache (VOD Cats",xml);
        
            	
           } catch (FileNotFoundException e) {
            	
            	// A missing cache file falls through to the network fetch; the response is cached
            	// only when it lacks nosession, so a session error is never stored and the next
            	// run fetches again.
            	xml = c.fetch(homeCatsURI);
            	Log.d("XMLURL (VOD Cats",homeCatsURI);
            	if(!xml.contains("nosession")) {
	            	try {
	            		FileOutputStream outputStream = activity.openFileOutput(cacheKey, Context.MODE_PRIVATE);
		   				outputStream.write(xml.getBytes());
		   				outputStream.close();
		        	} catch (IOException ee) {
		   				ee.printStackTrace();
		   			}
	            	SharedPreferences s = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
	            	SharedPreferences.Editor editor = s.edit();
	            	// Records which cache version the stored file belongs to; commit writes
	            	// synchronously, which runs here off the UI thread.
	            	editor.putInt("vodcats_last_cache", this.cacheVersion);
	            	editor.commit();
	            }
            	
            } catch (IOException ee) {
            	// Any other read error is only printed, leaving xml as the empty string it started
            	// as.
            	ee.printStackTrace();
            }
        }else{
            
            xml = c.fetch(homeCatsURI);
            Log.d("XMLURL (VOD Cats",homeCatsURI);
            try {
    			if(!xml.contains("nosession")) {
        			FileOutputStream s = activity.openFileOutput(cacheKey, Context.MODE_PRIVATE);
        			s.write(xml.getBytes());
        			s.close();
        			SharedPreferences sp = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        			SharedPreferences.Editor editor = sp.edit();
        			editor.putInt("vodcats_last_cache",this.cacheVersion);
        			editor.commit();
        		}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
            
        }
        
    	
    	 Document doc = null;
         try{
         // A DOMException is swallowed and leaves doc null, in which case no categories are added
         // and the gallery gets an empty list.
         doc = c.parseXml(xml);
         }
         catch (DOMException e){
          }
         if (doc != null){
         NodeList nl = doc.getElementsByTagName("category");
         
         // Categories are added in document order, for example three category elements add three
         // maps.
         for (int i = 0; i < nl.getLength(); i++) {
             HashMap map = new HashMap();
             Element e = (Element) nl.item(i);
             map.put("category_id", c.getElementText(e, "category_id"));
             map.put("category_name", c.getElementText(e, "category_name"));
             categories.add(map);
         }
         }
        return null;
    }
    
    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground, so the gallery and loader views can be
        // changed here.
        CategoryAdapter ad = new CategoryAdapter(this.activity, categories,0);
        this.activity.categoryGallery.setAdapter(ad);
        
        this.activity.categoryGallery.setOnItemSelectedListener(new SelectionListener());
        this.activity.loader.setVisibility(View.GONE);
        this.activity.categoryGallery.setSelection(this.activity.lastCatPos);
    }

    public class SelectionListener implements AdapterView.OnItemSelectedListener {
        public final VodCategoriesTask outer = VodCategoriesTask.this;

      		 
               
        		 @Override
                 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        			 view.setSelected(true);
        			
        			 view.setAlpha(1.0f);
        			 String catID = (String) ((HashMap) categories.get(position)).get("category_id");
      			 	Random r = new Random();
                	// nextInt(9900) yields 0 to 9899, so the token lies between 99 and 9998.
                	int i1 = r.nextInt(9999 - 99) + 99;
                 
                    // Each selection overwrites selectionToken before posting, so a later
                    // selection replaces the stored token while earlier runnables still carry the
                    // old one.
                    activity.selectionToken = i1;
                    // Created on the UI thread inside onItemSelected, so the runnable is posted to
                    // the main looper and runs after 1000 ms.
                    Handler handler = new Handler();
        			handler.postDelayed(new CategorySelectRunnable(this,i1,position,catID,0), 1000);
        		 }
        		 @Override
                 public void onNothingSelected(AdapterView<?> parent) {}

    }
}
