package com.melvizo.tvapp;

import android.app.Application;

// The app's Application class (VodPlayer2 reads getApplication() as it)
public class MelviZo extends Application {
}
