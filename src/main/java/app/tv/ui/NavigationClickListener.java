package app.tv.ui;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.PrivateActivity;
import com.melvizo.tvapp.SeriesActivity;
import com.melvizo.tvapp.SportActivity;

/**
 * This is the Navigation Listener for the main menu
 */
public final class NavigationClickListener implements View.OnClickListener {

    /**
     * Type 0 opens PrivateActivity and 1 opens SportActivity. Any other value opens
     * SeriesActivity.
     */
    public final int type;
    public final MainMenuController host;

    /**
     * Constructor with specific ClickListener type
     * @param type Click Listener type
     * @param host Menu controller holding the current activity
     */
    public NavigationClickListener(final MainMenuController host, final int type) {
        this.type = type;
        this.host = host;
    }

    /**
     * On Click Overrider; what to do for each click type
     * @param v View that is clicked
     */
    @Override
    public final void onClick(final View v) {
        Intent intent;
        switch (type) {
            case 0:
                intent = new Intent(host.activity.getApplicationContext(),
                        PrivateActivity.class);
                host.activity.startActivity(intent);
                break;
            case 1:
                intent = new Intent(host.activity.getApplicationContext(),
                        SportActivity.class);
                host.activity.startActivity(intent);
                break;
            default:
                intent = new Intent(host.activity.getApplicationContext(),
                        SeriesActivity.class);
                host.activity.startActivity(intent);
                break;
        }
    }
}
