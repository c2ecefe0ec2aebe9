/*
 * Shows only a fixed notice.
 */
package com.adcenix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ad library's "more apps" list, which needs its server: a plain screen that
 * says the list is not available here.
 */
public class MoreAppsListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("The list of other apps is not available here.");
		setContentView(text);
	}
}
