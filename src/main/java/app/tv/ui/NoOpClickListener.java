package app.tv.ui;

import android.content.DialogInterface;

import com.melvizo.tvapp.MainActivity;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
   public static final NoOpClickListener INSTANCE=new NoOpClickListener();
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        Integer appVersion = MainActivity.ver;

    }
}
