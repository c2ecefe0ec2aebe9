/*
 * Holds the game type in a static field that nothing here changes, so getGameType always returns
 * 0.
 */
package com.calnebex.waterbubbles;

import android.app.Application;

public class SpaceApplication extends Application {

	/**
	 * The kind of game being played: 0 is the classic game with levels, the only one this
	 * application plays, so its level is stored under "level-classic".
	 */
	private static int gameType = 0;

	public static int getGameType() {
		return gameType;
	}
}
