/*
 * Lists the TV quality options in a list view. onCreate stores the saved session in a static field
 * and starts an AsyncTask that fetches the quality settings XML. The task turns each quality node
 * into a map with "value" and "public_name", then sets a ChannelListAdapter on the UI thread. The
 * click listener is attached right after the task starts and holds the same list object, so it
 * sees the entries once the task has filled them.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.ChannelListAdapter;
import app.tv.ui.ListItemClickListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingsTvRes extends Activity {
	public ListView listView;
	public static String session = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; only session is kept, in a static field.
		SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
		String lang =sharedPreferences.getString("languagesaved", "th");
		session = sharedPreferences.getString("Session", ""); 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_tv_res);
		
		listView = (ListView)findViewById(R.id.listView);
		
		final ArrayList<HashMap<String, String>> qualityList = new ArrayList<HashMap<String, String>>(); 
		//LOAD TV QUALITY
        AsyncTask<Object, Void, Object> loadTvQuality = new AsyncTask<Object, Void, Object>() {
			/**
             * This is done on background thread
             */
			@Override
            public Object doInBackground(Object... arg0) {
				//Start xml client
				ApiClient xmlClient = new ApiClient();
				String xmlLine = xmlClient.fetch(SettingsTvRes.this.getResources().getString(R.string.api_url)+"settings/quality_v3.php");
				
		        Document doc = null;
				try {
				    // A DOMException leaves doc null, so the list stays empty and the adapter
				    // shows no rows.
				    doc = xmlClient.parseXml(xmlLine);
				  
				} catch (DOMException e) { 
				}
				
				
		        if (doc != null){
		            NodeList nl = doc.getElementsByTagName("quality");    
		        
		            // looping through all quality nodes
		            for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
		                HashMap<String, String> map = new HashMap<String, String>();
			            Element e2 = (Element) nl.item(i);	           
						// adding Nodes to HashMap 
			            map.put("value", xmlClient.getElementText(e2,"quality_value")); 
			            map.put("public_name", xmlClient.getElementText(e2,"quality_name"));
			           
			             // adding HashList to ArrayList
			            qualityList.add(map);
			        }
		        }
		        
				return null;
            }
            
            @Override
            public void onPostExecute(Object response) {
        		super.onPostExecute(response);
        		// The adapter is set only after parsing ends, so rows, and therefore clicks, can
        		// only appear once qualityList is filled.
        		ChannelListAdapter videoCmdAdapter = new ChannelListAdapter(SettingsTvRes.this.getApplicationContext(), qualityList, 1);
                listView.setAdapter(videoCmdAdapter); 
                
        	}
            
	    };
     
        //execute xml download and parse
     	loadTvQuality.execute();
     
	    // Registered right after the task starts; it holds the qualityList reference, not a copy,
	    // so later additions are visible to it.
	    listView.setOnItemClickListener(new ListItemClickListener2(this, qualityList, 4));
	
	}
	
	 /**
     * Attach custom base context to preserve language configuration for this activity.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // super must run first so the base context exists before getSharedPreferences.
        super.attachBaseContext(newBase);
        // Copies the current configuration, then overrides locale, density (default DENSITY_HIGH)
        // and width in dp (default 1280) with saved values before any resources are loaded.
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        SharedPreferences sharedPreferences = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("languagesaved", "th");
        Locale locale = new Locale(lang);
        overrideConfiguration.densityDpi = sharedPreferences.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        overrideConfiguration.screenWidthDp = sharedPreferences.getInt("screen_width", 1280);
        overrideConfiguration.locale = locale;        
        applyOverrideConfiguration(overrideConfiguration);
    }
   
}
