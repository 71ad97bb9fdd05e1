/*
 * When a time is chosen in the dialog, resets the picker's shown hour and minute to the owner's
 * calendar. It then passes the chosen hour and minute through formatTwoDigits, joins them with a
 * colon and writes the text into the owner activity's timeEdit field.
 */
package app.tv.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.melvizo.tvapp.AccountPayBank;
import com.melvizo.tvapp.AccountPayBank.TimeSelection;

import java.util.Calendar;

public final class TimePickListener implements TimePickerDialog.OnTimeSetListener {
    public final TimeSelection owner;
    public TimePickListener(TimeSelection owner) {
        this.owner = owner;
    }
@Override
public final void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
    timePicker.setCurrentHour(owner.calendar.get(Calendar.HOUR_OF_DAY));
    timePicker.setCurrentMinute(owner.calendar.get(Calendar.MINUTE));
    final StringBuilder sb = new StringBuilder();
    sb.append(AccountPayBank.formatTwoDigits(hourOfDay));
    sb.append(":");
    sb.append(AccountPayBank.formatTwoDigits(minute));
    owner.activity.timeEdit.setText(sb.toString());
}
}
