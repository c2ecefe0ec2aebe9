/*
 * Static helpers that PlayTest and StartTest share. They work on a "game-state" int array with
 * this layout: index 0 is the play state, 1 the level, 2 the score, and 4 and 5 the two launcher
 * colours. Index 3 goes to 1 after the arcade board moves down once. From index 6 on, the board is
 * stored row by row, COLS cells to a row. The helpers fire and fireAt send touches, then step the
 * physics on the calling thread, so their results can be read at once.
 */
package com.calnebex.waterbubbles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calnebex.waterbubbles.classic.GameView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays as a person does: touches on the game view, frames stepped on its thread, dialogs
 * answered. The game's state is read and set through saveState and restoreState. The surface is
 * 480x800, so a bubble is 60 wide and the launcher sits at (240, 740).
 */
class Play {

	static GameView game(Activity activity) {
		GameView game = activity.findViewById(R.id.game);
		// Touch coordinates are only checked against this size, so every test sets it before it
		// plays.
		game.getThread().setSurfaceSize(480, 800);
		return game;
	}

	static int[] state(GameView game) {
		Bundle map = new Bundle();
		game.getThread().saveState(map);
		return map.getIntArray("game-state");
	}

	/** Sets level, both launcher bubbles to colour, and the cells given as row, col, colour. */
	static void set(GameView game, int level, int colour, int... cells) {
		// Every entry not set here stays 0, including the score and index 3.
		int[] state = new int[6 + GameView.ROWS * GameView.COLS];
		state[1] = level;
		state[4] = state[5] = colour;
		// The cells come in threes. For example, set(game, 0, 1, 0, 3, 1, 0, 4, 1) puts colour 1
		// at cells (0, 3) and (0, 4). A count that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < cells.length; i += 3) state[cell(cells[i], cells[i + 1])] = cells[i + 2];
		Bundle map = new Bundle();
		map.putIntArray("game-state", state);
		game.getThread().restoreState(map);
	}

	/** Rows 0 to 11 full of colour 1, launcher bubbles of colour 2: the next shot rests on the limit row. */
	static void setFull(GameView game) {
		// Odd rows hold one cell fewer. With 8 columns and twelve rows that is 6 * 8 + 6 * 7 = 90
		// cells, and copyOf trims the array to the n entries actually used.
		int[] cells = new int[3 * 90];
		int n = 0;
		for (int row = 0; row < GameView.LIMIT_ROW; row++)
			for (int col = 0; col < GameView.COLS - row % 2; col++, n += 3) {
				cells[n] = row;
				cells[n + 1] = col;
				cells[n + 2] = 1;
			}
		set(game, 0, 2, java.util.Arrays.copyOf(cells, n));
	}

	static int cell(int row, int col) {
		// Skips the six header entries. For example, cell(1, 0) is 6 + COLS.
		return 6 + row * GameView.COLS + col;
	}

	static void touch(View game, int action, float x, float y) {
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(View game) {
		// Down and up at the centre of the screen. The tests use this to leave a win or lose
		// screen.
		touch(game, MotionEvent.ACTION_DOWN, 240, 400);
		touch(game, MotionEvent.ACTION_UP, 240, 400);
	}

	/** Aims at (x, y), fires and lets the bubble fly for two seconds. */
	static void fire(GameView game, float x, float y) {
		touch(game, MotionEvent.ACTION_DOWN, x, y);
		touch(game, MotionEvent.ACTION_UP, x, y);
		game.getThread().updatePhysics(2);
	}

	/** Fires at the centre of a cell. */
	static void fireAt(GameView game, int row, int col) {
		// Odd rows are shifted half a bubble right, and rows are 0.866 * 60 apart. For example,
		// (0, 5) gives (330, 30) and (2, 3) gives (210, 133.92).
		fire(game, 60 * (col + (row % 2 == 1 ? 1 : 0.5f)), 60 * (0.5f + row * 0.866f));
	}

	static int gravity(Activity activity) {
		// The gravity of the ads2 layout tells where the banner sits.
		return ((RelativeLayout) activity.findViewById(R.id.ads2)).getGravity();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(int button) {
		dialog().getButton(button).performClick();
		// Runs the main looper, so work posted by the click is done before anything is asserted.
		idle();
	}

	static void yes() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
