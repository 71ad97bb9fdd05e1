/*
 * Writes the date picked in a date picker dialog back into the owning screen: day, month and year
 * are set on the owner's c field, and the resulting date is shown in dateEdit as dd/MM/yy.
 */
package app.tv.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.melvizo.tvapp.AccountPayBank;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AccountDateListener implements DatePickerDialog.OnDateSetListener {

	public final AccountPayBank owner;

	public AccountDateListener(AccountPayBank activity) {
		owner = activity;
	}

	@Override
	public final void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		owner.c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// The picker's month is zero-based like Calendar.MONTH, so it is stored without
		// adjustment.
		owner.c.set(Calendar.MONTH, monthOfYear);
		owner.c.set(Calendar.YEAR, year);
		// Locale.US keeps the formatted digits and separators the same whatever the device locale
		// is.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
		owner.dateEdit.setText(sdf.format(owner.c.getTime()));
	}
}
