/*
 * On click, opens a date picker preset to the year, month and day of the host's calendar field c,
 * and sends the chosen date to the given listener. Calendar.MONTH is zero-based, which is the form
 * DatePickerDialog takes.
 */
package app.tv.ui;

import android.app.DatePickerDialog;
import android.view.View;

import com.melvizo.tvapp.AccountPayBank;

import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
    public final AccountPayBank host; public final DatePickerDialog.OnDateSetListener dateListener;
    public DatePickerClickListener(AccountPayBank host, DatePickerDialog.OnDateSetListener dateListener) { this.host = host; this.dateListener = dateListener; }
    @Override public final void onClick(View v) {
        new DatePickerDialog(host, dateListener, host.c.get(Calendar.YEAR), host.c.get(Calendar.MONTH), host.c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
