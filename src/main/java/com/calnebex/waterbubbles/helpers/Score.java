/*
 * setScore writes the value under "challenge-score" with commit, which writes before returning.
 * getScore reads it back, 0 when nothing has been stored.
 */
package com.calnebex.waterbubbles.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The score of the last completed challenge, kept in the default shared preferences.
 */
public class Score {

	private static final String KEY = "challenge-score";

	public static void setScore(Context context, int score) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(KEY, score).commit();
	}

	public static int getScore(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, 0);
	}
}
