/*
 * Wires the top menu of an activity and loads the signed-in user's account summary. bindMenu reads
 * saved preferences, looks up each menu view and attaches focus and click listeners whose integer
 * mode selects the action. loadAccountInfo fetches a summary as XML on a background thread, shows
 * the package text and, when the server reports no session, starts a logout task and opens
 * MainActivity. userSession is static and set in bindMenu, so bindMenu must run before
 * loadAccountInfo or the request carries the previous value.
 */
package app.tv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.MainActivity;
import com.uflix.appv2.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainMenuController {
    /**
     * Filled by bindMenu and null until it runs.
     */
    public Button btnMenuHome, btnMenuSearch, btnMenuVod, btnMenuSeries, btnMenuRerun, btnMenuSport, btnMenuTv,
            btnMenuXxx, btnMenuAccount, btnMenuPackage;
    public ImageView btnAccountIcon;
    public ImageView mainLogo;
    public Activity activity;
    /**
     * Static, so every controller instance shares it; set from the Session preference in bindMenu
     * and sent with the summary request.
     */
    public static String userSession = "";

    public static String sessionToken = "";
    // which settings pane OtherSetting opens
    public static String openTarget = "";

    /**
     * Status read from the first session element, written on the UI thread in onPostExecute.
     */
    public String status = "";
    /**
     * Holds the stored screen preference, or phone if none is stored; only tablet changes what
     * loadAccountInfo shows.
     */
    public String screenType = "phone";
    public MainMenuController (Activity act) {
        this.activity = act;
    }

    public void bindMenu() {
        // All values come from the ihdfiveUserInfo preferences file, and missing keys fall back to
        // the defaults given.
        SharedPreferences sharedPref = activity.getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        sharedPref.getString("languagesaved", "th");
        userSession = sharedPref.getString("Session", "");

        boolean private_enabled = sharedPref.getBoolean("private_enabled", false);
        boolean classic_enabled = sharedPref.getBoolean("classichome", false);
        boolean extplayer = sharedPref.getBoolean("extplayer", false);
        screenType = sharedPref.getString("screen", "phone");


        // Each cast assumes the layout's view type; an id missing from the layout gives null, and
        // the listener calls below then throw NullPointerException.
        btnMenuVod = (Button)  activity.findViewById(R.id.btnMenuVod);
        btnMenuSeries = (Button) activity.findViewById(R.id.btnMenuSeries);
        btnMenuRerun = (Button) activity.findViewById(R.id.btnMenuRerun);
        btnMenuXxx = (Button) activity.findViewById(R.id.btnMenuXxx);
        btnMenuTv = (Button) activity.findViewById(R.id.btnMenuTv);
        btnMenuSearch = (Button) activity.findViewById(R.id.btnMenuSearch);
        btnAccountIcon = (ImageView) activity.findViewById(R.id.accountIcon);
        btnMenuSport= (Button) activity.findViewById(R.id.btnMenuSport);
        mainLogo = (ImageView) activity.findViewById(R.id.mainLogo);
        btnMenuHome = (Button)  activity.findViewById(R.id.btnMenuHome);
        LinearLayout linearLayoutSetting = (LinearLayout) activity.findViewById(R.id.linearLayout_setting);
        Button btnMenuSetting = (Button) activity.findViewById(R.id.btnMenuSetting);
        btnMenuPackage = (Button) activity.findViewById(R.id.btnMenuPackage);
        btnMenuAccount = (Button) activity.findViewById(R.id.btnMenuAccount);



        // Each listener gets this controller plus a mode, and one listener class does different
        // work for different modes, so these numbers must match the switch cases in each listener
        // class.
        btnMenuHome.setOnFocusChangeListener(new FocusHighlightListener3(this, 0));
        btnMenuHome.setOnClickListener(new NavClickListener2(this, 1));

        mainLogo.setOnClickListener(new NavigationClickListener2(this, 3));

        btnMenuVod.setOnFocusChangeListener(new FocusListener(this, 3));
        btnMenuVod.setOnClickListener(new NavClickListener2(this, 3));

        btnMenuSeries.setOnFocusChangeListener(new FocusHighlightListener3(this, 2));
        btnMenuSeries.setOnClickListener(new NavigationClickListener(this, 2));

        btnMenuRerun.setOnFocusChangeListener(new NullCheckFocusListener(this, 2));
        btnMenuRerun.setOnClickListener(new NavigationClickListener2(this, 4));

        btnMenuXxx.setOnFocusChangeListener(new FocusListener(this, 4));
        btnMenuXxx.setOnClickListener(new NavigationClickListener(this, 0));

        btnMenuTv.setOnFocusChangeListener(new NullCheckFocusListener(this, 0));
        btnMenuTv.setOnClickListener(new NavigationClickListener2(this, 0));

        btnMenuSearch.setOnFocusChangeListener(new FocusListener(this, 0));
        btnMenuSearch.setOnClickListener(new NavClickListener2(this, 0));

        btnMenuSport.setOnFocusChangeListener(new FocusHighlightListener3(this, 1));
        btnMenuSport.setOnClickListener(new NavigationClickListener(this, 1));

        btnAccountIcon.setOnFocusChangeListener(new NullCheckFocusListener(this, 1));
        btnAccountIcon.setOnClickListener(new NavigationClickListener2(this, 1));

        btnMenuPackage.setOnFocusChangeListener(new FocusListener(this, 1));
        btnMenuPackage.setOnClickListener(new NavigationClickListener2(this, 2));

        btnMenuAccount.setOnFocusChangeListener(new FocusListener(this, 2));
        btnMenuAccount.setOnClickListener(new NavClickListener2(this, 2));

    }



    public void loadAccountInfo() {
        // Final so the anonymous task below can use them in onPostExecute.
        final TextView textAccount = (TextView) activity.findViewById(R.id.textView2);
        final TextView textPack = (TextView) activity.findViewById(R.id.textView3);

        // Only the tablet layout shows user name and IP; on phone, textView2 is left as it is.
        if (screenType.equals("tablet")) {
            textAccount.setText(LogHelper.startBuilder("User: ").append(HomeActivity.userName).append(" IP: ").append(HomeActivity.userIp).toString());
        }

        // The one-slot array and the list are mutable holders shared by the background and UI
        // steps, because locals captured by the anonymous class must be final.
        final String[] packResult = {""};
        final ArrayList<HashMap<String, String>> userArrayList = new ArrayList<HashMap<String, String>>();
        // doInBackground fills the holders off the UI thread, and onPostExecute reads them on the
        // UI thread after doInBackground has returned.
        AsyncTask<MainMenuController, Void, Object> loadAccountInfoTask = new AsyncTask<MainMenuController, Void, Object>() {

            @Override
            protected Object doInBackground(MainMenuController... objects) {
                ApiClient httpXmlClient = new ApiClient();
                String xmlurl = activity.getResources().getString(R.string.api_url)+"user/summary/?user_loggedsession="+userSession;

                String xmlStrings = httpXmlClient.fetch(xmlurl);
                Log.e("XML", xmlStrings);

                Document doc = null;

                try {
                    doc = httpXmlClient.parseXml(xmlStrings);

                } catch (DOMException ex) {
                }

                if (doc != null) {
                    // Only the last packages element's pack_recap_v3 is kept.
                    NodeList dataDetails = doc.getElementsByTagName("packages");

                    for (int i = 0; i < dataDetails.getLength(); i++) {
                        Element dataDetailElement = (Element) dataDetails.item(i);
                        packResult[0] = httpXmlClient.getElementText(dataDetailElement, "pack_recap_v3");
                    }
                    // Each session element adds one map holding its status, and only the first map
                    // is read later.
                    NodeList nlList = doc.getElementsByTagName("session");
                    for (int i = 0; i < nlList.getLength(); i++) {
                        Element dataDetailElement = (Element) nlList.item(i);
                        HashMap<String, String> map;
                        map = new HashMap<String, String>();
                        String status = httpXmlClient.getElementText(dataDetailElement, "status");
                        map.put("status", status);

                        userArrayList.add(map);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Vertical bars in the package text become spaces, so A|B shows as A B; the result
                // is also kept in the static HomeActivity.lastTitle.
                HomeActivity.lastTitle = packResult[0].replace("|", " ");
                textPack.setText(HomeActivity.lastTitle);
                // With no session element, or a failed parse, the list is empty and no session
                // check runs.
                if (userArrayList.isEmpty()) {
                    return;
                }
                status = userArrayList.get(0).get("status");
                System.out.println(LogHelper.startBuilder("TesssssssssssssssssssT=").append(status).toString());
                // nosession leads, in order, to a toast, a logout task on the thread pool and a
                // start of MainActivity; the logout runs alongside the activity switch.
                if (status.equals("nosession")) {
                    Toast.makeText(HomeActivity.currentActivity,"Session Fail ,Please Login Again", Toast.LENGTH_SHORT).show();
                    AsyncTask<MainMenuController, Void, Object> logoutTask =
                            new LogoutTask5(MainMenuController.this);
                    logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MainMenuController.this);

                    Intent mainAct = new Intent(HomeActivity.currentActivity, MainActivity.class);
                    HomeActivity.currentActivity.startActivity(mainAct);
                }



            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        loadAccountInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

}
