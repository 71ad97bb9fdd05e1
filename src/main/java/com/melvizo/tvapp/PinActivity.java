/*
 * PIN entry screen. onCreate reads the session and the private-mode flag, then binds the hint text
 * and the input field. Digit keys 0 to 9 are caught in onKeyDown and appended to the field through
 * appendDigit. button2Click, reached from the layout, hides the hint and passes the typed PIN to
 * PinVerifyTask, together with this activity and a one-slot string array.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.uflix.appv2.R;

import app.tv.ui.PinVerifyTask;

public class PinActivity extends Activity {

    /**
     * Read from preferences in onCreate; it is false when nothing is saved.
     */
    public Boolean privateEnabled = false;
    public EditText pinInput;
    public TextView pinHintText;
    public static String session = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final SharedPreferences prefs = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        session = prefs.getString("Session", "");
        privateEnabled = prefs.getBoolean("private_enabled", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        Button hiddenButton = (Button) findViewById(R.id.button2);
        pinHintText = (TextView) findViewById(R.id.textView44);
        pinInput = (EditText) findViewById(R.id.editText);

    }

    /**
     * The hint is hidden before verification starts. A new one-element array is made on each
     * click, so nothing carries over from an earlier attempt.
     */
    public void button2Click(View view) {

        pinHintText.setVisibility(View.INVISIBLE);
        String passedpin = pinInput.getText().toString();
        String[] verifyerror = new String[1];
        new PinVerifyTask(this, passedpin, verifyerror).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

    public void asddsaClick(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Digit keys return true, so they are consumed here and do not reach the focused field a
        // second time. Every other key falls through to the default handling.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_0:
                appendDigit("0");
                return true;

            case KeyEvent.KEYCODE_1:
                appendDigit("1");
                return true;

            case KeyEvent.KEYCODE_2:
                appendDigit("2");
                return true;

            case KeyEvent.KEYCODE_3:
                appendDigit("3");
                return true;

            case KeyEvent.KEYCODE_4:
                appendDigit("4");
                return true;

            case KeyEvent.KEYCODE_5:
                appendDigit("5");
                return true;

            case KeyEvent.KEYCODE_6:
                appendDigit("6");
                return true;

            case KeyEvent.KEYCODE_7:
                appendDigit("7");
                return true;

            case KeyEvent.KEYCODE_8:
                appendDigit("8");
                return true;

            case KeyEvent.KEYCODE_9:
                appendDigit("9");
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Both branches append the digit, and no length limit is applied. The hint is also hidden once
     * the field already holds 3 or more characters. For example, "12" plus "3" gives "123" and
     * leaves the hint alone, while "123" plus "4" gives "1234" and hides it.
     */
    public final void appendDigit(String digit) {

        if (pinInput.getText().toString().length() < 3) {
            pinInput.setText(pinInput.getText().toString() + digit);
        } else {
            pinHintText.setVisibility(View.INVISIBLE);
            pinInput.setText(pinInput.getText().toString() + digit);

        }
    }
}
