/*
 * Shows the preference screen from R.xml.preferences; PreferenceActivity itself reads and writes
 * each value in the application's default shared preferences.
 */
package com.calnebex.waterbubbles;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the "fullscreen" check box, stored in the default shared preferences
 * that each game activity's setFullscreen() reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
