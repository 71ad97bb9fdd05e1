/*
 * One click listener shared by three screens; the integer type given at construction picks the
 * behaviour, and the stored activity is cast to the matching class. Type 0 validates the account
 * screen's password fields, then either calls saveAccount or marks the offending field with an
 * error. Type 1 plays the current movie, through MoviePlayTask when the external player is enabled
 * or by starting VodPlayer2 otherwise. Any other type toggles the player overlay. Each type must
 * be paired with the right activity class, or the cast throws ClassCastException.
 */
package app.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.melvizo.tvapp.AccountActivity;
import com.melvizo.tvapp.MovieDetails;
import com.melvizo.tvapp.TvExoPlayerActivityNative;
import com.melvizo.tvapp.VodPlayer2;

public final class ClickHandler implements View.OnClickListener {
    public final int type;
    /**
     * Held as Object and cast inside each branch, so its runtime class must match what that type's
     * case expects.
     */
    public final Object    target;

    public  ClickHandler(Activity activity, int type) {
        this.type   = type;
        this.target = activity;
    }

    public final void onClick(View view) {
        switch(this.type) {
            case 0: {
                AccountActivity activity = (AccountActivity)this.target;
                // The error text left by an earlier click is cleared before validating, so only
                // this click's outcome is shown.
                activity.errorView.setText("");
                String phoneText         = activity.phoneView.getText().toString();
                String email             = activity.emailEdit.getText().toString();
                String oldPass           = activity.oldPassEdit.getText().toString();
                String newPass           = activity.newPassEdit.getText().toString();
                String confirmPass       = activity.confirmPassEdit.getText().toString();
                // All three password fields are filled: the account is saved only when the new and
                // confirm values match; otherwise the confirm field is flagged.
                if((!oldPass.equals("") && !newPass.equals("") && !confirmPass.equals(""))) {
                    if(newPass.equals(confirmPass)) {
                        activity.saveAccount(phoneText, email, oldPass, newPass, confirmPass);
                    } else {
                        EditText edit = activity.confirmPassEdit;
                        edit.setError("Password is not match ");
                    }
                } else {
                    // All three fields empty means no password change, so saveAccount gets empty
                    // password strings along with the phone and email.
                    if(oldPass.equals("") && newPass.equals("") && confirmPass.equals("")) {
                        activity.saveAccount(phoneText, email, oldPass, newPass, confirmPass);
                    } else {
                        // From here on, some but not all fields are filled; the checks run in
                        // order and the first true one sets its error. For example, old "", new
                        // "abc", confirm "" stops here and flags the confirm field.
                        if(!newPass.equals("") && confirmPass.equals("")) {
                            EditText edit = activity.confirmPassEdit;
                            edit.setError("Password is empty");
                        } else {
                            // For example, old "abc", new "", confirm "xyz" stops here and flags
                            // the new-password field.
                            if(newPass.equals("") && !confirmPass.equals("")) {
                                EditText edit = activity.newPassEdit;
                                edit.setError("Password is empty");
                            } else {
                                // The old password is filled but both new fields are empty, so
                                // both new fields are flagged.
                                if(!oldPass.equals("") && newPass.equals("") && confirmPass.equals("")) {
                                    EditText edit = activity.newPassEdit;
                                    edit.setError("Password is empty");
                                    edit = activity.confirmPassEdit;
                                    edit.setError("Password is empty");
                                } else {
                                    if(!oldPass.equals("") && !newPass.equals("") && confirmPass.equals("")) {
                                        EditText edit = activity.newPassEdit;
                                        edit.setError("Password is empty");
                                    } else {
                                        if(!oldPass.equals("") && newPass.equals("") && !confirmPass.equals("")) {
                                            EditText edit = activity.confirmPassEdit;
                                            edit.setError("Password is not match ");
                                        } else {
                                            // For example, old "", new "a", confirm "b" falls
                                            // through every earlier check and flags the
                                            // old-password field.
                                            if(oldPass.equals("") && !newPass.equals("") && !confirmPass.equals("")) {
                                                EditText edit = activity.oldPassEdit;
                                                edit.setError("Password is not match ");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return;
            }
            case 1: {
                MovieDetails activity = (MovieDetails)this.target;
                String movieName = activity.movieName;
                // Server, duration and password go to MoviePlayTask as empty strings, each wrapped
                // in its own one-element array.
                String server = "";
                String duration = "";
                String password = "";
                if(activity.extPlayerEnabled) {
                    MoviePlayTask movieplaytask = new MoviePlayTask(
                        activity,
                        new String[]{password},
                        new String[]{server},
                        new String[]{duration},
                        movieName);
                    // execute runs the task on AsyncTask's default serial executor.
                    movieplaytask.execute();
                } else {
                    Intent intent = new Intent(activity.getApplicationContext(), VodPlayer2.class);
                    intent.putExtra("TYPE", "movie");
                    intent.putExtra("CODE", activity.movieCode);
                    intent.putExtra("SERVER", "0");
                    intent.putExtra("SEASON", "0");
                    intent.putExtra("EPISODE", "0");
                    intent.putExtra("LASTPOS_ID", activity.lastPosition);
                    // The launching intent must carry extras with movie_youtubeid; if getExtras or
                    // getString returns null, this line and the next throw.
                    Log.e("youtubeid", activity.getIntent().getExtras().getString("movie_youtubeid"));
                    // Putting TYPE again replaces the "movie" value set above, so the player gets
                    // "vip" when the id is "xxx" and "vod" for any other id.
                    if(activity.getIntent().getExtras().getString("movie_youtubeid").equals("xxx")) {
                        intent.putExtra("TYPE", "vip");
                    } else {
                        intent.putExtra("TYPE", "vod");
                    }

                    activity.startActivity(intent);
                }

                return;
            }
            default: {
                TvExoPlayerActivityNative activity = (TvExoPlayerActivityNative)this.target;
                Log.d("Click", "playerView");
                Boolean resultBoolean = null;
                // Passes true when the overlay is VISIBLE or GONE, and false only when it is
                // INVISIBLE; showOverlay decides what the flag does.
                if(activity.overlayLayout.getVisibility() != View.INVISIBLE) {
                    resultBoolean = true;
                } else {
                    resultBoolean = false;
                }

                activity.showOverlay(resultBoolean);
                return;
            }
        }
    }
}
