/*
 * Checks a payment code. buttonClick puts the typed code into the status-check URL and hands it,
 * with two result slots, to PaymentStatusTask on the thread pool. Unlike the other account
 * screens, this class has no attachBaseContext override, so the system configuration is used as it
 * is.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.PaymentStatusTask;
import app.tv.ui.ViewFocusListener;

public class AccountPayTm extends Activity {
    public static String session = "";
    public TextView errorView;
    public ProgressBar progressBar;
    public Button submitButton;
    public EditText codeEdit;

    public void buttonClick(View v){
        String xmlurl = getResources().getString(
                R.string.api_url) + "user/payment/truemoney/check_status/?code="  + codeEdit.getText().toString();
        Log.e("xmlurl", xmlurl.substring(0, xmlurl.indexOf('?'))); // not the payment code
        // Two one-element arrays give the task two separate slots that it shares with this method.
        final String[] result = new String[1];
        final String[] resultstatus = new String[1];
        new PaymentStatusTask(this, xmlurl, result, resultstatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        SharedPreferences logininfo = getSharedPreferences(
                "ihdfiveUserInfo", Context.MODE_PRIVATE);
        String languagesaved = logininfo.getString(
                "languagesaved", "th");
        session = logininfo.getString("Session",
                "");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay_tm);

        ImageView img2 = (ImageView) findViewById(R.id.img2);
        ImageView img3 = (ImageView) findViewById(R.id.img3);
        ImageView img4 = (ImageView) findViewById(R.id.img4);
        errorView  = (TextView) findViewById(R.id.txtErr);
        codeEdit = (EditText)findViewById(R.id.editText1);
        submitButton     = (Button) findViewById(R.id.button1);
        progressBar = (ProgressBar) findViewById(R.id.loader);
        // Set to GONE, so the loader takes no layout space until it is shown.
        progressBar.setVisibility(View.GONE);

        submitButton.setOnFocusChangeListener(new ViewFocusListener(this, 0));
    }

}
