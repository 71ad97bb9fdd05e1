/*
 * Opens a full-screen trailer screen without a title bar and hands the trailer id from the intent
 * to TrailerFetchTask, together with two one-element arrays. An id of "na" or "NA" shows a "No
 * Trailer" toast and closes the screen instead.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.uflix.appv2.R;

import app.tv.ui.TrailerFetchTask;

public class TrailerActivity extends Activity {
    public VideoViewCustom trailerVideoView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView adds content, which is why this
        // call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_trailer);
        this.trailerVideoView = (VideoViewCustom) findViewById(R.id.videoView);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        String youtubeId = getIntent().getStringExtra("movie_youtubeid");
        // Only these two spellings count as no trailer; "Na", for example, still goes on to the
        // fetch.
        if (youtubeId.equals("na") || youtubeId.equals("NA")) {
            Toast.makeText(this, "No Trailer", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String[] videoUrl = new String[1];
        String[] logStr = new String[1];
        TrailerFetchTask fetchTask = new TrailerFetchTask(this, youtubeId, logStr, videoUrl);
        fetchTask.execute();
    }
}
