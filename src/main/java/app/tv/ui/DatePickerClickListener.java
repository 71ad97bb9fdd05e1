package app.tv.ui;

import android.app.DatePickerDialog;
import android.view.View;

import com.melvizo.tvapp.AccountPayBank;

public final class DatePickerClickListener implements View.OnClickListener {
    public final AccountPayBank host; public final DatePickerDialog.OnDateSetListener dateListener;
    public DatePickerClickListener(AccountPayBank h, DatePickerDialog.OnDateSetListener d) { host = h; dateListener = d; }
    @Override public final void onClick(View v) {
        AccountPayBank h = host; DatePickerDialog.OnDateSetListener d = dateListener; String s = AccountPayBank.session;
        new DatePickerDialog(h, d, h.c.get(1), h.c.get(2), h.c.get(5)).show();
    }
}
