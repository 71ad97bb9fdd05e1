/*
 * Shows a small message dialog whose content and buttons depend on the type extra. A privmsg shows
 * the msg text with only OK, which closes the dialog. A reminder or goal splits msg on "||", shows
 * one part and offers "Go to Channel", which stores the channel code in HomeActivity.lastChannel,
 * opens TvExoPlayerActivityNative with it as LASTCHANNEL and closes the dialog, while Cancel just
 * closes. The type extra must be present; a type matching none of the three leaves the buttons as
 * the layout defines them.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.uflix.appv2.R;

public class SaulDialogActivity extends Activity {
    public TextView saulTextView;
    public Button messageOkButton;
    public Button messageCancelButton;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_saul_dialog);
        this.saulTextView = (TextView)this.findViewById(R.id.saulText);
        this.messageOkButton = (Button)this.findViewById(R.id.btnOK);
        this.messageCancelButton = (Button)this.findViewById(R.id.btnCancel);
        if(this.getIntent().getStringExtra("type").equals("privmsg")) {
            this.saulTextView.setText(this.getIntent().getStringExtra("msg"));
            this.messageOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SaulDialogActivity.this.finish();
                }
            });
            this.messageOkButton.setVisibility(View.VISIBLE);
            this.messageCancelButton.setVisibility(View.GONE);
        }

        if(this.getIntent().getStringExtra("type").equals("reminder")) {
            // msg holds the channel code and the text, separated by "||"
            String[] saulMessage = this.getIntent().getStringExtra("msg").split("\\|\\|");
            String lastChannel = saulMessage[0];
            String messageText = saulMessage[1];
            this.saulTextView.setText(messageText);
            this.messageOkButton.setText("Go to Channel");
            this.messageOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Stored in the shared static as well as the intent, so screens that read
                    // HomeActivity.lastChannel see the newly chosen channel.
                    HomeActivity.lastChannel = lastChannel;

                    Intent intent = new Intent(SaulDialogActivity.this.getApplicationContext(), TvExoPlayerActivityNative.class);
                    intent.putExtra("LASTCHANNEL", HomeActivity.lastChannel);
                    SaulDialogActivity.this.startActivity(intent);
                    SaulDialogActivity.this.finish();
                }
            });
            this.messageCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SaulDialogActivity.this.finish();
                }
            });
            this.messageOkButton.setVisibility(View.VISIBLE);
            this.messageCancelButton.setVisibility(View.VISIBLE);
        }

        if(this.getIntent().getStringExtra("type").equals("goal")) {
            // A goal message needs at least three parts: the channel code is the first and the
            // shown text is the third, the second is not used here. Example: "ch7||x||Goal!" shows
            // "Goal!" for channel "ch7".
            String[] goalMessage = this.getIntent().getStringExtra("msg").split("\\|\\|");
            String lastChannel = goalMessage[0];
            String messageText =  goalMessage[2];
            this.saulTextView.setText(messageText);
            this.messageOkButton.setText("Go to Channel");
            this.messageOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    HomeActivity.lastChannel = lastChannel;

                    Intent intent = new Intent(SaulDialogActivity.this.getApplicationContext(), TvExoPlayerActivityNative.class);
                    intent.putExtra("LASTCHANNEL", HomeActivity.lastChannel);
                    SaulDialogActivity.this.startActivity(intent);
                    SaulDialogActivity.this.finish();
                }
            });
            this.messageCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SaulDialogActivity.this.finish();
                }
            });
            this.messageOkButton.setVisibility(View.VISIBLE);
            this.messageCancelButton.setVisibility(View.VISIBLE);
        }
    }
}
