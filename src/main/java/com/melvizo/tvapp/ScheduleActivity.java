/*
 * Shows the schedule layout, with no behaviour beyond inflating it.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.os.Bundle;

import com.uflix.appv2.R;

public class ScheduleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
	}
	
}
