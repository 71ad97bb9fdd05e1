/*
 * Declares an activity that adds nothing to the platform Activity.
 */
package com.melvizo.tvapp;

import android.app.Activity;

public class RecPlayerActivity extends Activity {
}
