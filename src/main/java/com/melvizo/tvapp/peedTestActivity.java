/*
 * Measures download speed against each server listed by the API and then asks whether to switch to
 * the better of two results. btnStartTestClick resets the counters, loads the servers into
 * speedtestList on a pool thread and starts runSpeedTest on the first URL. When a SpeedMonitor
 * reports 100 percent, the result is shown, currentIndex advances and the next URL is tested from
 * inside that callback. After the last server, a one-second timer compares firstSpeed with
 * secondSpeed and opens showBestServerDialog. While tests run, running is false and the back
 * button is refused.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.ApiClient;
import app.tv.ui.ButtonFocusListener2;
import app.tv.ui.ButtonStateFocusListener;
import app.tv.ui.PositiveButtonListener;
import app.tv.ui.PurchaseConfirmListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import speedtest.SpeedMonitor;
import speedtest.SpeedResult;

public class peedTestActivity extends Activity {
    /**
     * True means no test is in progress; it starts true, so back works before any test.
     */
    public Boolean running = true;

    public ProgressBar status;
    public ProgressBar status2;
    /**
     * Null until a result arrives; slot 2 is rewritten by every server after the first, so
     * secondSpeed ends as the last server's speed.
     */
    public Double firstSpeed, secondSpeed;
    public static String session = "";
    /**
     * Holds one map per server with public_name, server_id and url; final, so a new run clears it
     * in place rather than replacing it.
     */
    public final ArrayList<HashMap<String, String>> speedtestList = new ArrayList<HashMap<String, String>>();

    /**
     * Builds the confirm dialog; the server_id it receives goes only to the OK button's listener.
     */
    public static void showBestServerDialog(final peedTestActivity activity, final String server_id, String server_name) {
        String message = "<font color='#ffffff'><b>Server " + server_name + " is Best Now!</b><br><br>Do you really want to change to this server?</font>";
        // toString drops the spans, so the message shows as plain text without the font colour or
        // bold.
        String text = Html.fromHtml(message).toString();
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity);
        confirmDialog.setMessage(text);


        confirmDialog.setNegativeButton(Html.fromHtml("<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_no) + "</font>"),

                new PositiveButtonListener(activity, 2));

        confirmDialog.setPositiveButton(Html.fromHtml("<font color='#ffffff'>" + activity.getResources().getString(R.string.generic_ok) + "</font>"),

                new PurchaseConfirmListener(activity, server_id, 3));

        // The buttons exist only once the dialog is shown, so they are looked up and styled after
        // show().
        AlertDialog dialog = confirmDialog.create();
        dialog.show();
        Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        noButton.setBackgroundColor(Color.parseColor("#333333"));noButton.setFocusable(true);
        okButton.setBackgroundColor(Color.parseColor("#333333"));  okButton.setFocusable(true);
        noButton.setOnFocusChangeListener(new ButtonStateFocusListener(noButton, 2));
        okButton.setOnFocusChangeListener(new ButtonFocusListener2(okButton, 1));


    }

    /**
     * Divides by 1024 at each step and prints the largest unit above 1 with two decimals. Example:
     * 3145728 gives 3.00 mb/s, while exactly 1048576 is not above 1 in the mb step and prints as
     * 1024.00 kb/s.
     */
    public static String formatSpeed(double speed) {
        double kb = speed / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        double tb = gb / 1024.0;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        StringBuilder text = new StringBuilder();
        if (tb > 1.0) {
            text.append(decimalFormat.format(tb)).append(" ");
        } else if (gb > 1.0) {
            text.append(decimalFormat.format(gb));
        } else if (mb > 1.0) {
            text.append(decimalFormat.format(mb)).append(" ").append("mb/s");
        } else if (kb > 1.0) {
            text.append(decimalFormat.format(kb)).append(" ").append("kb/s");
        } else {
            text.append(decimalFormat.format(speed));
        }
        return text.toString();
    }

    public final void runSpeedTest(final String url) {
        // Marks a test as in progress; it is set back to true only after the last server.
        running = false;
        // Each call makes its own monitor, so every server in the chain gets a fresh one.
        SpeedMonitor monitor = new SpeedMonitor(this);
        monitor.listener = new SpeedMonitor.SpeedListener() {
            @Override
            public void onStart(int tag, SpeedResult result) {
            }

            @Override
            public void onProgress(int tag, SpeedResult result) {
                float percent = result.percent;
                double speed = result.speed;
                Log.e("Percent", percent + "");
                // Only a report of exactly 100 percent counts as finished; earlier reports are
                // only logged.
                if (percent == 100) {

                    // Index 0 fills slot 1; every later index fills slot 2, replacing whatever was
                    // there.
                    if (currentIndex == 0) {
                        status.setVisibility(View.GONE);
                        firstSpeed = speed;
                        serverName1.setText(speedtestList.get(currentIndex).get("public_name"));
                        timeText1.setText(formatSpeed(speed));

                    } else if (currentIndex < serverCount) {
                        status2.setVisibility(View.GONE);
                        secondSpeed = speed;
                        serverName2.setText(speedtestList.get(currentIndex).get("public_name"));
                        timeText2.setText(formatSpeed(speed));

                    }

                    currentIndex++;
                    // The next test starts from inside this callback, so the servers are measured
                    // one after another.
                    if (currentIndex < serverCount) {

                        runSpeedTest(speedtestList.get(currentIndex).get("url"));
                    } else {

                        running = true;
                        // One second with a single tick, used only as a delay before the result;
                        // onTick does nothing.
                        CountDownTimer resultDelay = new CountDownTimer(1000, 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                // Equal speeds fall to the else branch, so 5.0 against 5.0 offers
                                // server "3".
                                if (secondSpeed == null || firstSpeed > secondSpeed) { // one server only: it is the best
                                    String isp1 = "ISP A";
                                    showBestServerDialog(peedTestActivity.this, "2", isp1);
                                } else {
                                    String isp2 = "ISP B";

                                    showBestServerDialog(peedTestActivity.this, "3", isp2);
                                }
                            }
                        };
                        resultDelay.start();


                    }

                }

            }


            @Override
            public void onComplete(int tag, SpeedResult result) {

            }
        };

        // Starts measuring this URL; progress comes back through the listener set above.
        monitor.start(url, 0);


    }

    /**
     * Position in speedtestList of the server under test; it picks the display slot and the next
     * URL.
     */
    public int currentIndex = 0;
    /**
     * Number of servers to test, counted from the list once it loads.
     */
    public int serverCount = 0;

    /**
     * Resets the list and counters so a new run starts from scratch, then loads the servers in the
     * background.
     */
    public void btnStartTestClick(View view) {
        // a new test starts from a new list
        speedtestList.clear();
        serverCount = 0;
        currentIndex = 0;
        // Started with executeOnExecutor on the thread pool rather than the serial default
        // executor.
        new AsyncTask() {
            @Override
            public Object doInBackground(Object... f) {
                ApiClient http = new ApiClient();
                // The session read in onCreate is sent as user_loggedsession.
                String xml = http.fetch(getString(R.string.api_url) + "settings/speedtest.php?user_loggedsession=" + session);

                // A DOMException leaves rootElement null and the list empty, which onPostExecute
                // checks before testing.
                Document rootElement = null;
                try {
                    rootElement = http.parseXml(xml);
                } catch (DOMException e) {
                }
                if (rootElement != null) {
                    NodeList channels = rootElement.getElementsByTagName("server");
                    for (int i = 0; i < channels.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) channels.item(i);
                        http.getElementText(e, "server_url");
                        map.put("public_name", http.getElementText(e, "server_name"));
                        map.put("server_id", http.getElementText(e, "server_id"));
                        map.put("url", http.getElementText(e, "server_url"));

                        speedtestList.add(map);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object str) {
                super.onPostExecute(str);
                // nothing to test when the server list could not be loaded
                if (speedtestList.isEmpty()) {
                    return;
                }
                // Both progress bars show before the first test; each is hidden when its slot gets
                // a result.
                status.setVisibility(View.VISIBLE);
                status2.setVisibility(View.VISIBLE);
                // Leaves serverCount equal to the list size, for example 3 for three servers.
                for (int i = 0; i < speedtestList.size(); i++) {
                    serverCount++;
                }
                // Starts the chain with the first server; the others follow from onProgress.
                runSpeedTest(speedtestList.get(0).get("url"));

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, peedTestActivity.this);

    }

    public TextView serverName1;
    public TextView serverName2;
    public TextView timeText1;
    public TextView timeText2;


    @Override
    public void onBackPressed() {
        // While a test runs, the activity stays open and only a toast is shown.
        if (!running) {
            Toast.makeText(getApplicationContext(), "Please Wait while the speedtest is completed...", Toast.LENGTH_LONG).show();
            return;
        } else {
            finish();
        }
    }

    public Button startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = this.getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        prefs.getString("languagesaved", "th");
        session = prefs.getString("Session", "");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_peed_test);
        // Slot 1 and slot 2 each have a progress bar, a server name and a speed text.
        status = (ProgressBar) findViewById(R.id.lnStatus1);
        serverName1 = (TextView) findViewById(R.id.txtServer1);

        status2 = (ProgressBar) findViewById(R.id.lnStatus2);
        serverName2 = (TextView) findViewById(R.id.txtServer2);

        timeText1 = (TextView) findViewById(R.id.txttime);
        timeText2 = (TextView) findViewById(R.id.txttime2);

        startButton = (Button) findViewById(R.id.btnStartTest);
        ProgressBar speeBar = (ProgressBar) findViewById(R.id.dl_progress);
        // Swaps the button background as D-pad focus enters and leaves it.
        startButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {startButton.setBackgroundResource(R.color.accent_material_dark_1);
                } else {startButton.setBackgroundResource(R.drawable.red_outline);
                }
            }
        });
        // Gives the start button focus at launch so a remote can press it straight away.
        startButton.requestFocus();
    }
}
