/*
 * Wires the error layout's three image buttons: settings opens OtherSetting over this screen,
 * reload starts MainActivity and finishes this one, and back only finishes. Each button also gets
 * a focus listener, and focus starts on reload.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.uflix.appv2.R;

import app.tv.ui.FocusHighlightListener;
import app.tv.ui.FocusHighlightListener2;
import app.tv.ui.ViewFocusListener;

// Screen shown when a screen finds no session: settings, reload (back to log-in) and back
public class ErrorActivity extends Activity {
    public ImageView icon;
    public ImageView reloadImage;
    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        icon = (ImageView) findViewById(R.id.errSettings);
        reloadImage = (ImageView) findViewById(R.id.errReload);
        backButton = (ImageView) findViewById(R.id.errBack);

        icon.setOnFocusChangeListener(new FocusHighlightListener(this, 2));
        reloadImage.setOnFocusChangeListener(new FocusHighlightListener2(this, 1));
        backButton.setOnFocusChangeListener(new ViewFocusListener(this, 1));

        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This screen stays underneath, so leaving settings returns here.
                startActivity(new Intent(ErrorActivity.this, OtherSetting.class));
            }
        });
        reloadImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(ErrorActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so back from the log-in
                // screen does not return here.
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Requested after the focus listeners are set, so the reload button's listener sees this
        // first focus change.
        reloadImage.requestFocus();
    }
}
