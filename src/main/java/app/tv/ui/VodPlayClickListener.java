/*
 * Starts playback of a VOD item when clicked, choosing the path by the activity's externalPlayer
 * flag. It either runs a DecryptPlayUrlTask for the code and type, or opens the in-app VodPlayer2
 * activity. That activity gets server, season and episode all set to "0" plus the activity's last
 * tab id.
 */
package app.tv.ui;

import android.content.Intent;
import android.view.View;

import com.melvizo.tvapp.HomeActivity;
import com.melvizo.tvapp.VodPlayer2;

public final class VodPlayClickListener implements android.view.View.OnClickListener {

    public final String code;
    public final String type;
    public final HomeActivity activity;

    public VodPlayClickListener(HomeActivity activity, String code, String type){
        this.activity = activity;
        this.code = code;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {

        String lastPosId = this.activity.lastTabId;

        if (this.activity.externalPlayer) {
            // New one-element arrays, seeded with "", "0" and "", are created on every click, so
            // separate clicks never share output slots.
            new DecryptPlayUrlTask(activity, code, "auto", new String[]{""}, new String[]{"0"}, new String[]{""}, type).execute();
        } else {
            Intent VodPlayer = new Intent(activity.getApplicationContext(), VodPlayer2.class);
            VodPlayer.putExtra("TYPE", "vod");
            VodPlayer.putExtra("CODE", code);
            VodPlayer.putExtra("SERVER", "0");
            VodPlayer.putExtra("SEASON", "0");
            VodPlayer.putExtra("EPISODE", "0");
            // lastTabId was read at click time, not when the listener was created.
            VodPlayer.putExtra("LASTPOS_ID", lastPosId);
            activity.startActivity(VodPlayer);
        }
    }
}
