/*
 * Click handler for the phone settings screen, with behaviour chosen by type. Type 0 opens
 * AccountActivity and type 1 opens ActivityPay_phone. Any other type shows a logout confirmation
 * dialog: its positive button runs LogoutClickListener, and its negative button has no listener,
 * so it only closes the dialog.
 */
package app.tv.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.OtherSetting_Phone;
import com.uflix.appv2.R;

public final class SettingsClickListener2 implements  android.view.View.OnClickListener{
   
    
       public final int type;
       public final OtherSetting_Phone activity;
               
           public SettingsClickListener2(OtherSetting_Phone activity,  int type) {
           this.type=type;
           this.activity = activity;
           }
           
    @Override
    public final void onClick(View view) {
       switch(this.type) {

           case 0:

           activity.startActivity(new Intent(activity,AccountActivity.class));
               break;

           case 1:

               activity.startActivity(new Intent(activity,ActivityPay_phone.class));
                      break;

           default:

               // Calling toString on the Spanned result keeps the text and line breaks but drops
               // the colour and bold spans. The button labels below are passed as spans, so they
               // keep their colour.
               String val1 = android.text.Html.fromHtml("<font color='#ffffff'><b>LogOut</b><br><br>Do you really want to logout the app?</font>").toString();
               android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
               builder.setMessage(val1);
               builder.setNegativeButton(android.text.Html.fromHtml("<font color='#ffffff'>"+activity.getResources().getString(R.string.generic_no)+"</font>"), null);
               builder.setPositiveButton(android.text.Html.fromHtml("<font color='#ffffff'>"+activity.getResources().getString(R.string.generic_ok)+"</font>"), new LogoutClickListener(activity));
               android.app.AlertDialog alertDialog = builder.create();
               // The dialog is shown before its buttons and window are touched, because getButton
               // returns null until the dialog has been created.
               alertDialog.show();
               alertDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
               Button cancel = alertDialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
               Button submit = alertDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
               // Focus starts on the negative button, so a bare confirm press on a remote does not
               // log the user out.
               cancel.requestFocus();
               // Both buttons share the activity's buttonParams, so they are sized alike.
               cancel.setLayoutParams(activity.buttonParams);
               submit.setLayoutParams(activity.buttonParams);
               cancel.setBackgroundResource(R.drawable.buttons);
               submit.setBackgroundResource(R.drawable.buttons);

               break;
       }
    }
}
