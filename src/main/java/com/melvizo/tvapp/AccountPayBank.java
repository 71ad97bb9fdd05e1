/*
 * Lets the user report a bank transfer with an amount, a date, a time and a bank chosen from a
 * list the server provides. onCreate clears the static bank list, fetches the list on a background
 * thread and binds it to the spinner when the fetch finishes. The date and time fields are
 * prefilled with the current moment and open pickers when clicked. In mode "b" with a bank
 * selected, buttonClick builds the submit URL and hands it to AccountBankUpdateTask on the thread
 * pool. The session comes from the "ihdfiveUserInfo" preferences.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.AccountBankUpdateTask;
import app.tv.ui.AccountDateListener;
import app.tv.ui.ApiClient;
import app.tv.ui.DatePickerClickListener;
import app.tv.ui.FocusHighlightListener;
import app.tv.ui.TimePickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountPayBank extends Activity {
    public final Calendar c = Calendar.getInstance();
    public static String session = "";
    public EditText dateEdit;
    public EditText timeEdit;
    public EditText amountEdit;
    public TextView errorView;
    public Spinner bankSpinner;
    /**
     * Static, so it is shared by every instance; onCreate clears it, the background fetch fills
     * it, and the spinner adapter then shows this same list.
     */
    public static ArrayList<BankItem> banks = new ArrayList<BankItem>();
    public Button submitButton;

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12", while a negative value such as -3 gives
     * "0-3".
     */
    public static String formatTwoDigits(int i){
        return (i >= 10) ? String.valueOf(i) : "0"+String.valueOf(i);
    }

    public void buttonClick(View v){
        String mode = getIntent().getStringExtra("mode");
        // Only mode "b" submits; any other mode value returns without a request.
        if (mode.equals("b")){
            // Nothing is selected when the fetch returned no banks or has not finished yet.
            if (bankSpinner.getSelectedItem() == null) {
                return; // no bank list to pick from
            }
            // Only the bank name is encoded; amount, date and time go in as typed, so the slashes
            // and colon from the prefilled formats reach the query unchanged.
            String xmlurl = getResources().getString(
                    R.string.api_url) + "user/payment/bank/submit//?user_loggedsession="+ session +
                    "&amount="  + amountEdit.getText().toString() +
                    "&date=" + dateEdit.getText().toString() +
                    "&time=" + timeEdit.getText().toString() +
                    "&bank=" + Uri.encode(bankSpinner.getSelectedItem().toString());
            // the query carries the session, so only the endpoint is logged
            Log.e("xmlurl", xmlurl.substring(0, xmlurl.indexOf('?')));
            // A one-element array gives the task a slot that it shares with this method.
            final String[] result = new String[1];
            new AccountBankUpdateTask(this, xmlurl,result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
    }

    public void attachBaseContext(Context Base)
    {
        super.attachBaseContext(Base);
        Configuration  overrideConfiguration = new Configuration(Base.getResources().getConfiguration());
        SharedPreferences logininfo = getSharedPreferences("ihdfiveUserInfo", Context.MODE_PRIVATE);
        Locale locale = new Locale(logininfo.getString("languagesaved","th"));
        int screen_scale = logininfo.getInt("screen_scale", DisplayMetrics.DENSITY_HIGH);
        int screen_width = logininfo.getInt("screen_width", 1280);
        overrideConfiguration.densityDpi = screen_scale;
        overrideConfiguration.screenWidthDp = screen_width;
        overrideConfiguration.locale = locale;
        applyOverrideConfiguration(overrideConfiguration);
    }

    public void onCreate(Bundle savedInstanceState){

        SharedPreferences logininfo = getSharedPreferences(
                "ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languagesaved = logininfo.getString(
                "languagesaved", "th");
        session = logininfo.getString("Session",
                "");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay_bank);

        final AccountPayBank me = this;
        // Because the list is static, skipping this clear would make a second onCreate append the
        // fetched banks to those from an earlier one.
        banks.clear(); // the list is filled anew below

        ImageView couponImage = (ImageView) findViewById(R.id.img1);
        errorView  = (TextView) findViewById(R.id.txtErr);
        dateEdit = (EditText)findViewById(R.id.editText1);
        timeEdit = (EditText)findViewById(R.id.editText2);
        amountEdit = (EditText)findViewById(R.id.editText3);
        submitButton = (Button) findViewById(R.id.button2);
        bankSpinner = (Spinner) findViewById(R.id.bankSpinner);

        // Started with execute(), so it runs on AsyncTask's serial executor, unlike the
        // thread-pool submit task.
        new AsyncTask() {
            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Built on the main thread after doInBackground has returned, so the list is
                // complete; the adapter shows each item through BankItem.toString.
                ArrayAdapter<BankItem> adapter = new ArrayAdapter<BankItem>(
                        getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, banks);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                bankSpinner.setAdapter(adapter);
            }

            @Override
            public Object doInBackground(Object[] params) {
                ApiClient con = new ApiClient();
                String bankxml = con.fetch(getResources().getString(
                        R.string.api_url) + "user/payment/bank/lists");
                Log.e("bankxml",String.valueOf(bankxml));
                Document doc = null;
                try {
                    doc = con.parseXml(bankxml);
                } catch (DOMException e) {
                    // an unparsable response leaves the list empty
                }
                NodeList nodelist;
                Element element;
                if (doc != null) {
                    nodelist = doc.getElementsByTagName("bank");
                    Log.e("banksize","x"+String.valueOf(nodelist.getLength()));
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        element = (Element) nodelist.item(i);
                        Log.e("bankitem",con.getNodeText(element));
                        // The text of each "bank" element becomes one spinner entry, in document
                        // order.
                        banks.add(new BankItem(con.getNodeText(element)));
                    }
                }
                return null;
            }
        }.execute();

        submitButton.setOnFocusChangeListener(new FocusHighlightListener(this, 0));


        Date currentTime = Calendar.getInstance().getTime();
        // Locale.US keeps ASCII digits whatever the saved language; "HH:mm" is 24-hour, so 9:05 pm
        // appears as "21:05".
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.US);
        String timeString = formatTime.format(currentTime);
        timeEdit.setText(timeString);

        Date currentDate = Calendar.getInstance().getTime();
        // Day, month and two-digit year, separated by slashes.
        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yy", Locale.US);
        String dateString = formatDate.format(currentDate);
        dateEdit.setText(dateString);

        final AccountDateListener datePicker = new AccountDateListener(me);
        dateEdit.setOnClickListener(new DatePickerClickListener(me, datePicker));

        timeEdit.setOnClickListener(new TimeSelection());

    }

    /**
     * hour and minute are read once, when onCreate creates this listener. They are public and
     * non-final, and the dialog opens at whatever they hold at click time.
     */
    public class TimeSelection implements View.OnClickListener {
        // Read by TimePickListener to reach the activity
        public final AccountPayBank activity = AccountPayBank.this;
            public final Calendar calendar = Calendar.getInstance();
            public int hour = calendar.get(Calendar.HOUR_OF_DAY);
            public int minute = calendar.get(Calendar.MINUTE);
            @Override
            public void onClick(View v) {
                // The last argument asks for the 24-hour picker, which matches the "HH:mm" text.
                TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickListener(this), hour, minute, true);
                mTimePicker.show();
            }
    }

    /**
     * An inner class that holds a bank name; toString returns the name, which the spinner displays
     * and buttonClick sends.
     */
    public class BankItem {
        public String name;
        public BankItem(String name2)
        { name = name2; }
        @Override
        public String toString() { return name; }
    }

}
