/*
 * Handles clicks for three screens, chosen by kind. Kind 0 starts the QR payment on the pay
 * screen, and kind 4 plays the episode a ResumeLoadTask found for the series screen. Any other
 * value, 1 to 3 included, toggles the quality list of VodPlayer2. The target must be the type its
 * branch casts to. Work that needs the network goes to AsyncTask subclasses, so onClick returns at
 * once.
 */
package app.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.melvizo.tvapp.ActivityPay_phone;
import com.melvizo.tvapp.SerieDetails;
import com.melvizo.tvapp.VodPlayer2;
import com.uflix.appv2.R;

/* Click listener shared by several screens; kind picks the action */
public final class ResumeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ResumeClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // QR payment: show the QR panel and fetch the QR code for the package
                ActivityPay_phone activity = (ActivityPay_phone) target;
                // Hiding all three payment buttons leaves only the QR panel on screen while its
                // code loads.
                activity.qrDetailLayout.setVisibility(View.VISIBLE);
                activity.payCardButton.setVisibility(View.GONE);
                activity.payTmButton.setVisibility(View.GONE);
                activity.payQrButton.setVisibility(View.GONE);
                String url = activity.getResources().getString(R.string.api_url) + "user/payment/qr/?user_loggedsession="
                        + ActivityPay_phone.session + "&package_code=" + activity.packageCode;
                new PaymentQrTask(activity, url, new String[1], new String[1]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
                return;
            }
            case 4: {
                // play or resume the episode that series/resume returned
                ResumeLoadTask task = (ResumeLoadTask) target;
                SerieDetails details = task.details;
                // With the external player off, playback goes to the in-app VodPlayer2 with the
                // resume episode id and last position. Otherwise SeriesPlayTask2 is started with a
                // title such as "City Lights Season 1 Ep. 2", built from serieName City Lights,
                // season 1 and episode 2.
                if (!details.extPlayerEnabled) {
                    Intent intent = new Intent(details.getApplicationContext(), VodPlayer2.class);
                    intent.putExtra("TYPE", "serie");
                    intent.putExtra("CODE", details.serieCode);
                    intent.putExtra("SERVER", "0");
                    intent.putExtra("SEASON", details.selectedSeason);
                    intent.putExtra("EPISODE", details.selectedEpisode);
                    intent.putExtra("EPISODE_ID", details.resumeEpisodeId);
                    intent.putExtra("LASTPOS_ID", details.resumePosition);
                    details.startActivity(intent);
                } else {
                    String title = details.serieName + " Season " + details.selectedSeason + " Ep. " + details.selectedEpisode;
                    new SeriesPlayTask2(details, details.resumeEpisodeId, new String[]{""}, new String[]{""}, new String[]{""}, title).execute();
                }
                return;
            }
            default: {
                // VodPlayer2 quality button: show or hide the quality list
                VodPlayer2 player = (VodPlayer2) target;
                // Tapping again while the list is open just closes it.
                if (player.listquality.getVisibility() == View.VISIBLE) {
                    player.listquality.setVisibility(View.GONE);
                } else {
                    // The subtitle and audio lists are hidden first, so only one picker is open at
                    // a time. The list then gets focus at its first row so the remote can move
                    // through it.
                    player.listsubs.setVisibility(View.GONE);
                    player.listaudio.setVisibility(View.GONE);
                    player.listquality.setVisibility(View.VISIBLE);
                    player.listquality.setSelection(0);
                    player.listquality.requestFocus();
                    // CountTimer may be null if it was never started, hence the check.
                    if (player.CountTimer != null) {
                        player.CountTimer.cancel();
                    }
                }
                // This runs on both branches, so the auto-hide countdown restarts after every tap.
                player.startHideTimer();
            }
        }
    }
}
