/*
 * Shows series in a category gallery and a poster grid, and loads each category's list off the
 * main thread with a file cache of the raw XML. onCreate reads preferences, sets up the screen by
 * screen type, starts the category loader and resets saved positions for the other content
 * sections. onResume restores the saved series category position and reloads the fav category
 * directly. loadSeriesCategory queues a SeriesListTask, which reads the cached file while its
 * per-category timestamp is fresh and otherwise downloads and rewrites it. The task then parses
 * serie nodes into maps and fills the grid, background and scroll position on the UI thread. All
 * shared state, including the timestamps from recordCacheTime and the scroll position from
 * saveScrollPos, lives in the "ihdfiveUserInfo" preferences file.
 */
package com.melvizo.tvapp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.CategoryAdapter;
import app.tv.ui.LogHelper;
import app.tv.ui.ListItemClickListener;
import app.tv.ui.MainMenuController;
import app.tv.ui.SeriesCategoriesTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import base.BaseActivity;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class SeriesActivity extends BaseActivity {

	/**
	 * Static, so every instance shares them; loadPreferences refreshes both, and SeriesListTask
	 * puts them into the request URL.
	 */
	public static String language = "th";
	public static String session = "";
	public GridView seriesGrid;
	public ProgressBar loader; 
	public Gallery categoryGallery;
	/**
	 * Set to the current activity in onCreate so other code can reach it statically.
	 */
	public static Activity instance;
	public Button menuXxxButton;
	public Boolean privateEnabled = false;
	public String screenType = "phone";
	public ImageView backgroundView;
	/**
	 * Epoch seconds read from "vodcats_last_cache"; when the key is missing it stays 0, so the age
	 * check in onCreate marks the cache expired.
	 */
	public Integer vodCatsLastCache= 0; 
	public Boolean cacheExpired = false; 
	public Integer cacheMinutes = 120;
	public int selectionToken;
	/**
	 * lastCatPos and lastCat are restored in onResume from the series_ keys; scrollPos is filled
	 * in onPostExecute before the grid scrolls.
	 */
	public Integer lastCatPos = 0;
    public String lastCat = "new";
    public Integer scrollPos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the layout is chosen because screenType decides the tablet or phone branch
		// below; it only reads preferences, which is possible once attachBaseContext has run.
		loadPreferences();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_series);
		
		// Tablet: no action bar, fullscreen, sensor landscape, and a bound side menu with account
		// info. Any other value forces portrait.
		if (screenType.equals("tablet") ){
			getSupportActionBar().hide();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
			MainMenuController menu= new MainMenuController(SeriesActivity.this);
			menu.bindMenu();
			
			menu.loadAccountInfo();
		} else {
			
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		categoryGallery = (Gallery)findViewById(R.id.listCatSeries);
		seriesGrid = (GridView)findViewById(R.id.SeriesList);
		loader = (ProgressBar)findViewById(R.id.loader);
		TextView noDataInfo = (TextView)findViewById(R.id.noData);
		
		loader.setVisibility(View.GONE); 
		menuXxxButton = (Button)findViewById(R.id.btnMenuXxx);
		Button menuSeriesButton = (Button)findViewById(R.id.btnMenuSeries);
		backgroundView = (ImageView)findViewById(R.id.page_background); 
		
		instance = this; 
		
		loader.setVisibility(View.VISIBLE); 
		
		//CACHE CONTROL
		int cacheSeconds = (int) (System.currentTimeMillis() / 1000);
		// Age check against cacheMinutes * 60 = 7200 seconds. Example: now 1,000,000 and last
		// cache 992,000 gives 8000 > 7200, so cacheExpired becomes true.
		if (cacheSeconds - vodCatsLastCache > (cacheMinutes * 60)) { 
			cacheExpired = true;
		}
		
		//Populate Cats
		ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
		// The list starts empty and the task receives the current epoch seconds. SERIAL_EXECUTOR
		// runs tasks one at a time in submit order, so this runs before any SeriesListTask queued
		// later on that executor.
		SeriesCategoriesTask serCatTask = new SeriesCategoriesTask(SeriesActivity.this, cacheSeconds, categoryList);
		serCatTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, SeriesActivity.this);
		
		//RESET CAT POSITIONS
		SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= sharedPreferences.edit();
		
		editor.putInt("movie_last_cat_pos", 0);
		editor.putInt("reruns_last_cat_pos", 0);
		editor.putInt("xxx_last_cat_pos", 0);
		editor.putString("movie_last_cat", "xxxxx"); 
		editor.putString("reruns_last_cat", "xxxxx"); 
		editor.putString("xxx_last_cat", "xxxxx"); 
		editor.putInt("movie_scroll_pos", 0);
		editor.putInt("reruns_scroll_pos", 0);
		editor.putInt("xxx_scroll_pos", 0);
		// commit writes synchronously, so the reset is stored before the activity continues.
		editor.commit();
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume so the private button's visibility follows the current
		// "private_enabled" value.
		loadPreferences();

		if (screenType.equals("tablet")){
			if (privateEnabled == false){
				menuXxxButton.setVisibility(View.GONE);
				
				//REBIND THE MENU ONCE WHEN HOMEACTIVITY FLAGS A REFRESH
				if (HomeActivity.pendingRefresh == true){
					HomeActivity.pendingRefresh = false;
					MainMenuController menu= new MainMenuController(SeriesActivity.this);
					menu.bindMenu();
				}
				
			} else {
				menuXxxButton.setVisibility(View.VISIBLE);
				
			}
		}
		
		SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
	    // Defaults to position 0 and category "new" when nothing was saved.
	    lastCatPos = sharedPreferences.getInt("series_last_cat_pos", 0);
	    lastCat = sharedPreferences.getString("series_last_cat","new"); 
		categoryGallery.setSelection(lastCatPos);
		
		//IF CAT WAS SET TO FAV SELECT FAV
		 if (Objects.equals(lastCat, "fav")){
			 loadSeriesCategory("fav"); 
		 }
		 
	}

	/**
     * Attach custom base context to preserve language configuration for this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // super must run first: the base context has to be attached before getSharedPreferences
        // below can work.
        super.attachBaseContext(newBase);
        // Copies the current configuration, then overrides locale, density (default DENSITY_HIGH)
        // and width in dp (default 1280) with saved values.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("languagesaved", "th");
        Locale locale = new Locale(lang);
        overrideConfiguration.densityDpi = sharedPreferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        overrideConfiguration.screenWidthDp = sharedPreferences.getInt("screen_width", 1280);
        overrideConfiguration.locale = locale;        
        // Applied in attachBaseContext, which runs before any resources are loaded, so the
        // overrides affect all of this activity's resources.
        applyOverrideConfiguration(overrideConfiguration);
    }
   
	
	/**
	 * Copies saved language, session, private flag, screen type and the category cache time into
	 * fields. Each value falls back to its default when the key is missing.
	 */
	public final void loadPreferences(){
		SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		language =sharedPreferences.getString("languagesaved", "th");
		session = sharedPreferences.getString("Session", ""); 
		privateEnabled = sharedPreferences.getBoolean("private_enabled", false);
		Boolean classicHome = sharedPreferences.getBoolean("classichome", false);
		Boolean extPlayer = sharedPreferences.getBoolean("extplayer", false);
		screenType =sharedPreferences.getString("screen", "phone");
		vodCatsLastCache =sharedPreferences.getInt("vodcats_last_cache", 0); 
		
	}
	
	/**
	 * Each call makes a new empty list and task. The grid is hidden and the loader shown until
	 * onPostExecute decides what to display.
	 */
	public final void loadSeriesCategory(final String catId){
		seriesGrid.setVisibility(View.GONE);
		
		final ArrayList<HashMap<String, String>> seriesList = new ArrayList<HashMap<String, String>>();
		
		SeriesActivity.this.loader.setVisibility(View.VISIBLE); 
		
		AsyncTask<Object, Void, Object> loadSeriesDetails = new SeriesListTask(catId, seriesList);
		
		//Load Series Task	     
	    loadSeriesDetails.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, SeriesActivity.this);
	    
	}

	/**
	 * The background step fills seriesList and the UI step reads it; that list is the only data
	 * passed between them.
	 */
	public class SeriesListTask extends AsyncTask<Object, Void, Object> {
		public final SeriesActivity activity = SeriesActivity.this;
		public final String catId;
		public final ArrayList<HashMap<String, String>> seriesList;

		public SeriesListTask(String catId, ArrayList<HashMap<String, String>> seriesList) {
			this.catId = catId;
			this.seriesList = seriesList;
		}
			
			@Override
            public Object doInBackground(Object... arg0) {
				//Cache
				SharedPreferences sharedPreferences = SeriesActivity.this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
				// Per-category timestamp key "series_last_cache_<catId>", written by
				// recordCacheTime(this, "series", catId).
				Integer catCacheTime = sharedPreferences.getInt("series_last_cache_"+catId, 0);
				Integer now =(int)(System.currentTimeMillis() / 1000);
				boolean cacheExpired = false; 
				// Lifetime is 15 minutes for "new" and 30 minutes for any other category. Example:
				// "new" saved at 1,000,000 and now 1,000,901 gives 901 > 900, so the file is
				// refetched.
				if (now - catCacheTime > ((Objects.equals(catId, "new")?  15: 30) * 60)) { 
					cacheExpired = true;
				}
				
				//DOWNLOAD XML
				ApiClient apiClient = new ApiClient();
				String xmlLine = "";
				String xmlUrl = getResources().getString(R.string.api_url) + "series/get/cat/?lang="+ language + "&catid="+catId+"&user_loggedsession=" + session;	
				// The cache file name joins the "seriescache_" prefix with catId, so each category
				// has its own private file.
				String cacheFile = LogHelper.startBuilder("seriescache_").append(catId).toString(); 
				
				// Fresh timestamp: read the cached XML from the file instead of the network.
				if (cacheExpired == false){
		            StringBuffer stringBuffer = new StringBuffer("");
		        	BufferedReader bufferedReader = null;
		        	try {
						FileInputStream fis = openFileInput(cacheFile);
		        		InputStreamReader isr = new InputStreamReader(fis);
		        		bufferedReader = new BufferedReader(isr);
		        		String line ="";
		        		while ((line = bufferedReader.readLine()) != null) stringBuffer.append(line );
		        		isr.close();
		        		fis.close();
		        		xmlLine = stringBuffer.toString();
		        		Log.d("XMLCache (Series "+catId +")", xmlLine);
		        	
					} catch (FileNotFoundException e) {
						xmlLine = apiClient.fetch(xmlUrl);
						Log.d("Retry XMLURL (Series "+catId +")", xmlUrl);
						
						// Responses containing "nosession" are neither cached nor timestamped, so
						// the next load goes to the network again.
						if (!xmlLine.contains("nosession")){
							//Create cache
							try {
						        FileOutputStream outputStream = SeriesActivity.this.openFileOutput(cacheFile, SeriesActivity.this.MODE_PRIVATE);
						        outputStream.write(xmlLine.getBytes());
						        outputStream.close();
						    } catch (IOException e1) {
						    	e1.printStackTrace();
						      }
							
							recordCacheTime(SeriesActivity.this,"series", catId);
						
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
		
			
				} else { //CACHE EXPIRED
					// Expired: always fetches from the network.
					xmlLine = apiClient.fetch(xmlUrl);
					Log.d("XMLURL (Series "+catId +")", xmlUrl);
					try {
					
						if (!xmlLine.contains("nosession")){
							//Create cache
					        FileOutputStream outputStream = SeriesActivity.this.openFileOutput(cacheFile, SeriesActivity.this.MODE_PRIVATE);
					        outputStream.write(xmlLine.getBytes());
					        outputStream.close();
					        // Inside the same try as the write, so the timestamp is recorded only
					        // if the file write did not throw.
					        recordCacheTime(SeriesActivity.this,"series", catId);
						
						}
						
					} catch (IOException e1) {
				    	e1.printStackTrace();
				    }
					
				}
				
				// A DOMException leaves doc null, so no entries are added and onPostExecute takes
				// the empty branch.
				Document doc = null;
				try {
					  doc = apiClient.parseXml(xmlLine);
					  
				} catch (DOMException e) { 
				}
				
			        
			    if (doc != null){
			            // Each serie element becomes one map: serie_* child texts are stored under
			            // content_* keys, available_res, ep_number and has_mkv keep their names,
			            // and content_type is fixed to "serie".
			            NodeList nl = doc.getElementsByTagName("serie");
			            // looping through all serie nodes
			            for (int i = 0; i < nl.getLength(); i++) {
			            	// creating new HashMap
			                HashMap<String, String> map = new HashMap<String, String>();
				            Element e = (Element) nl.item(i);
				           
				            // adding Nodes to HashMap
				            map.put("content_type", "serie");
				            map.put("content_code", apiClient.getElementText(e,"serie_code"));
				            map.put("content_name_en", apiClient.getElementText(e,"serie_name"));
				            map.put("content_youtubeid", apiClient.getElementText(e,"serie_youtubeid"));
				            map.put("content_director", apiClient.getElementText(e,"serie_director"));
				            map.put("content_actors", apiClient.getElementText(e,"serie_actors"));
				            map.put("content_year", apiClient.getElementText(e,"serie_year"));
				            map.put("content_studio", apiClient.getElementText(e,"serie_studio"));
				            map.put("content_rating", apiClient.getElementText(e,"serie_rating")); 
				            map.put("content_poster", apiClient.getElementText(e,"serie_poster"));
				            map.put("content_background", apiClient.getElementText(e,"serie_background"));
				            map.put("content_imdbrating", apiClient.getElementText(e,"serie_imdbrating"));
				            map.put("content_country", apiClient.getElementText(e,"serie_country"));
				            map.put("content_audio", apiClient.getElementText(e,"serie_audio"));	
				            map.put("content_subtitles", apiClient.getElementText(e,"serie_subtitles"));
				            map.put("content_description", apiClient.getElementText(e,"serie_description"));
				            map.put("available_res", apiClient.getElementText(e,"available_res"));
				            map.put("content_seasons", apiClient.getElementText(e,"serie_seasons"));
				            map.put("content_tags", apiClient.getElementText(e,"serie_tags"));
				            map.put("ep_number", apiClient.getElementText(e,"ep_number"));
				            map.put("has_mkv", apiClient.getElementText(e,"has_mkv"));
				            
				            // adding HashList to ArrayList
				            seriesList.add(map);
				            
			            }
		                
			    }     
			    // The result is unused; the parsed entries reach onPostExecute through the shared
			    // seriesList.
			    return null;	
				
            }

			@Override
			public void onPostExecute(Object response) {
				super.onPostExecute(response); 
					
				// With no entries only the loader is hidden, and the grid stays GONE as
				// loadSeriesCategory left it.
				if (seriesList.size() > 0 ){
					seriesGrid.setVisibility(View.VISIBLE); 
					//populate series grid
					CategoryAdapter contentAdapter = new CategoryAdapter(SeriesActivity.this, seriesList, 2);
					seriesGrid.setAdapter(contentAdapter);
					
					//SET BACKGROUND IMAGE
					String backUrl = seriesList.get(0).get("content_background");
					
					// Glide cross-fades the image in, shows R.drawable.background until it loads,
					// rounds corners by 50 and caches on disk.
					RequestBuilder<Drawable> request = Glide.with(getApplicationContext()).load(backUrl);
					request.transition(DrawableTransitionOptions.withCrossFade());
					request.placeholder(R.drawable.background)
					.apply(RequestOptions.bitmapTransform(new RoundedCorners(50)))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(backgroundView);
					
			        // The click listener gets the task itself as its first argument, together with
			        // the same list the adapter shows.
			        seriesGrid.setOnItemClickListener(new ListItemClickListener(this, seriesList, 5));
			        seriesGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			        		@Override
			        		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			        		}
			
			        		@Override
			        		public void onNothingSelected(AdapterView<?> arg0) {
			        			
			        		}
			        		
			        }); 
			        
			        SeriesActivity.this.loader.setVisibility(View.GONE);
			        
			        Log.d("currentCat", catId); 
			        Log.d("savedCat", lastCat);
			        
			        // Restores the saved grid position only when the loaded category matches the
			        // saved one. It then stores 0, so later loads of that category start at the
			        // top.
			        if (Objects.equals(catId, lastCat)){
			        	SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
			       	    scrollPos = sharedPreferences.getInt("series_scroll_pos", 0);
			       	    Log.d("ScrollTo", String.valueOf(scrollPos));
			       	    seriesGrid.setSelection(scrollPos);
			       	    seriesGrid.requestFocus();
			       	    saveScrollPos(0);
			        }
			        
				} else {
					SeriesActivity.this.loader.setVisibility(View.GONE); // nothing to show in this category
				}
				
			}
			
	}
	
	/**
	 * Stores the current epoch seconds under "<contentType>_last_cache_<contentCatId>". Example:
	 * ("series", "new") writes "series_last_cache_new", which SeriesListTask reads back.
	 */
	public static void recordCacheTime(SeriesActivity activity, String contentType, String contentCatId){
		int cacheSeconds = (int) (System.currentTimeMillis() / 1000);
		
	    SharedPreferences sharedPreferences = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= sharedPreferences.edit();
		
		editor.putInt(contentType+"_last_cache_"+contentCatId , cacheSeconds);
	    editor.commit();
	    
	    
	}
	
	/**
	 * Persists the grid position under "series_scroll_pos", the key onPostExecute reads when
	 * restoring a category.
	 */
	public void saveScrollPos(Integer scrollPos){
		//Save scroll position
		SharedPreferences sharedPreferences = SeriesActivity.this.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor= sharedPreferences.edit();
		editor.putInt("series_scroll_pos", scrollPos);
	    editor.commit();
		
	}
   

}
