/*
 * These tests play whole levels in the classic, arcade and challenge activities through the Play
 * helpers. Each test builds its activity, lays out a board with set, fires shots, and checks the
 * saved state array, the preferences, the dialogs and the banner layout. The board comparisons use
 * board and levelBoard, which give the same row-major layout, so a board can be checked against a
 * fresh level straight from LevelManager.
 */
package com.calnebex.waterbubbles;

import static com.calnebex.waterbubbles.Play.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.calnebex.waterbubbles.classic.GameView;
import com.calnebex.waterbubbles.classic.LevelManager;
import com.calnebex.waterbubbles.helpers.Score;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The game's play: shots, pops, levels won and lost, and the menu items that rest on them. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Drops the six header entries, leaving only the board.
	 */
	private static int[] board(int[] state) {
		return Arrays.copyOfRange(state, 6, state.length);
	}

	/**
	 * Copies the first COLS cells of each row from a new LevelManager(0) into the flat layout the
	 * state uses.
	 */
	private static int[] levelBoard(int level) {
		int[] board = new int[GameView.ROWS * GameView.COLS];
		int[][] rows = new LevelManager(0).getLevel(level);
		for (int row = 0; row < GameView.ROWS; row++) System.arraycopy(rows[row], 0, board, row * GameView.COLS, GameView.COLS);
		return board;
	}

	@Test
	public void classicClearedBoardWinsAndALossPlaysTheLevelAgain() {
		ClassicActivity activity = Robolectric.buildActivity(ClassicActivity.class).setup().get();
		GameView game = game(activity);
		set(game, 0, 1, 0, 3, 1, 0, 4, 1);
		fireAt(game, 0, 5);
		idle();
		assertEquals(GameView.STATE_WIN, state(game)[0]);
		assertEquals(30, state(game)[2]);
		assertEquals(Gravity.CENTER, gravity(activity));
		// A tap after the win starts level 1 on its own board.
		tap(game);
		assertEquals(GameView.STATE_RUNNING, state(game)[0]);
		assertEquals(1, state(game)[1]);
		assertArrayEquals(levelBoard(1), board(state(game)));

		// The full board makes the next shot rest on the limit row, which loses. A tap then
		// replays level 0 from its starting board.
		setFull(game);
		fire(game, 240, 400);
		assertEquals(GameView.STATE_LOSE, state(game)[0]);
		tap(game);
		assertEquals(GameView.STATE_RUNNING, state(game)[0]);
		assertArrayEquals(levelBoard(0), board(state(game)));
	}

	@Test
	public void classicNewGameRestartsTheLevelOnYesOnly() {
		ClassicActivity activity = Robolectric.buildActivity(ClassicActivity.class).setup().get();
		GameView game = game(activity);
		set(game, 3, 1, 0, 3, 1, 0, 4, 1, 0, 0, 2);
		fireAt(game, 0, 5);
		int[] played = state(game);
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_NEW_GAME);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertArrayEquals(played, state(game));
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_NEW_GAME);
		yes();
		assertEquals(3, state(game)[1]);
		assertEquals(0, state(game)[2]);
		assertArrayEquals(levelBoard(3), board(state(game)));
	}

	@Test
	public void classicSkipLevelCountsSkipsUpToTheLimit() {
		ClassicActivity activity = Robolectric.buildActivity(ClassicActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_LEVEL_SKIP);
		// The dialog names the same 30 that the test later stores as skip_count to reach the
		// limit.
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(" 30 "));
		yes();
		assertEquals(1, game(activity).getThread().getCurrentLevelIndex());
		assertEquals(1, prefs().getInt("skip_count", 0));
		// Once skip_count reaches 30, the menu shows a toast instead of skipping.
		prefs().edit().putInt("skip_count", 30).commit();
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_LEVEL_SKIP);
		assertEquals(activity.getString(R.string.nomoreskips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classicLevelSelectStartsAnOpenLevelOnly() {
		ClassicActivity activity = Robolectric.buildActivity(ClassicActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_LEVEL_SELECT);
		idle();
		// performClick returns false when a view has no listener. With nothing stored, tile 2 is
		// open and tile 3 is closed.
		assertFalse(activity.findViewById(R.id.l3).performClick());
		assertTrue(activity.findViewById(R.id.l2).performClick());
		assertEquals(activity.getString(R.string.levelselected) + " 2", shadowOf(dialog()).getMessage());
		yes();
		// Yes hides the selector, which is the parent of the level label, and starts index 1, that
		// is level 2.
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.level).getParent()).getVisibility());
		assertEquals(1, game(activity).getThread().getCurrentLevelIndex());
	}

	@Test
	public void classicProgressIsStoredAndOpensTheSelector() {
		prefs().edit().putInt("level-classic", 1).commit();
		ActivityController<ClassicActivity> controller = Robolectric.buildActivity(ClassicActivity.class).setup();
		GameView game = game(controller.get());
		assertEquals(1, state(game)[1]);
		set(game, 1, 1, 0, 3, 1, 0, 4, 1);
		fireAt(game, 0, 5);
		// Pausing is what writes the progress. After winning level 1, both keys hold 2 and the
		// selector opens tile 3 but not tile 4.
		controller.pause().resume();
		assertEquals(2, prefs().getInt("level-classic", 0));
		assertEquals(2, prefs().getInt("classic-completed-leves", 0));
		shadowOf(controller.get()).clickMenuItem(ClassicActivity.MENU_LEVEL_SELECT);
		idle();
		assertTrue(controller.get().findViewById(R.id.l3).hasOnClickListeners());
		assertFalse(controller.get().findViewById(R.id.l4).hasOnClickListeners());
	}

	@Test
	public void arcadeBoardMovesDownSoonerAtHigherLevelsAndNewGameStartsOver() {
		ActivityController<ArcadeActivity> controller = Robolectric.buildActivity(ArcadeActivity.class).setup();
		GameView game = game(controller.get());
		set(game, 0, 1, 0, 0, 1, 0, 7, 1);
		// At level 0 nothing has moved after 7.9 s. After 0.2 s more the board moves down one row:
		// index 3 becomes 1, row 0's bubbles are now in row 1, and a new row 0 is filled at least
		// across columns 0 to 6.
		game.getThread().updatePhysics(7.9);
		assertEquals(0, state(game)[cell(1, 0)]);
		game.getThread().updatePhysics(0.2);
		int[] moved = state(game);
		assertEquals(1, moved[3]);
		assertEquals(1, moved[cell(1, 0)]);
		assertEquals(1, moved[cell(1, 7)]);
		for (int col = 0; col < 7; col++) assertNotEquals(0, moved[cell(0, col)]);
		set(game, 5, 1, 0, 0, 1);
		game.getThread().updatePhysics(3);
		assertEquals(1, state(game)[cell(1, 0)]);

		set(game, 2, 1, 0, 3, 1, 0, 4, 1);
		fireAt(game, 0, 5);
		assertEquals(GameView.STATE_WIN, state(game)[0]);
		tap(game);
		assertEquals(GameView.STATE_RUNNING, state(game)[0]);
		assertEquals(3, state(game)[1]);
		shadowOf(controller.get()).clickMenuItem(ArcadeActivity.MENU_NEW_GAME);
		yes();
		assertEquals(0, state(game)[1]);
		assertEquals(0, state(game)[2]);
		set(game, 4, 1, 0, 0, 1);
		controller.pause();
		assertEquals(4, prefs().getInt("level-auto", 0));
	}

	@Test
	public void challengeWinStoresTheScoreALossCentresTheBannerAndBackAsks() {
		ActivityController<ChallengeActivity> controller = Robolectric.buildActivity(ChallengeActivity.class).setup();
		ChallengeActivity activity = controller.get();
		GameView game = game(activity);
		set(game, 0, 1, 0, 3, 1, 0, 4, 1);
		fireAt(game, 0, 5);
		// The win is stored through Score. The dialog's last word must parse as a number from 30
		// up to, but not including, 80.
		assertEquals(30, Score.getScore(activity));
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message.startsWith(activity.getString(R.string.congratulations)));
		double shown = Double.parseDouble(message.substring(message.lastIndexOf(' ') + 1));
		assertTrue(shown >= 30 && shown < 80);

		tap(game);
		// With no network, the tap leaves the banner hidden. The loss then shows it, centred and
		// padded down by paddingTop.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		idle();
		View banner = activity.findViewById(R.id.mopubadview);
		assertEquals(View.GONE, banner.getVisibility());
		setFull(game);
		fire(game, 240, 400);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.CENTER, gravity(activity));
		assertEquals((int) ChallengeActivity.paddingTop, activity.findViewById(R.id.ads2).getPaddingTop());

		// Back is consumed and only asks. The activity finishes only after yes.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		yes();
		assertTrue(activity.isFinishing());
		controller.pause();
		assertEquals(state(game)[1], prefs().getInt("level-challenge", -1));
	}

	@Test
	public void shotsSnapToTheNearestEmptyCellAndBounceOffTheWalls() {
		GameView game = game(Robolectric.buildActivity(ClassicActivity.class).setup().get());
		// Fifteen cells of colour 1: i / 8 and i % 8 give row 0, columns 0 to 7, and row 1,
		// columns 0 to 6.
		int[] full = new int[2 * 15 * 3];
		for (int i = 0, n = 0; i < 15; i++, n += 3) {
			full[n] = i / 8;
			full[n + 1] = i % 8;
			full[n + 2] = 1;
		}
		set(game, 0, 2, full);
		// Each colour-2 shot stays in the cell it aims at. Two of the same colour side by side do
		// not pop, so the score stays 0.
		fireAt(game, 2, 3);
		fireAt(game, 3, 3);
		int[] state = state(game);
		assertEquals(2, state[cell(2, 3)]);
		assertEquals(2, state[cell(3, 3)]);
		assertEquals("a group of two does not pop", 0, state[2]);

		set(game, 0, 2, 0, 0, 1);
		// From the launcher at (240, 740), an aim at the left edge ends in (0, 5) and an aim at
		// the right edge ends in (0, 2), which shows the shots bounced off the walls.
		fire(game, 0, 400);
		assertEquals(2, state(game)[cell(0, 5)]);
		fire(game, 480, 400);
		assertEquals(2, state(game)[cell(0, 2)]);
	}

	@Test
	public void aPopDropsWhatHungFromItAndTheLauncherKeepsToColoursOnTheBoard() {
		GameView game = game(Robolectric.buildActivity(ClassicActivity.class).setup().get());
		set(game, 0, 2, 0, 0, 1, 0, 6, 2, 0, 7, 2, 1, 6, 4, 2, 7, 4);
		fireAt(game, 0, 5);
		int[] state = state(game);
		assertEquals(3 * 10 + 2 * 20, state[2]);
		int[] left = new int[GameView.ROWS * GameView.COLS];
		left[0] = 1;
		assertArrayEquals(left, board(state));
		assertEquals(1, state[4]);
		assertEquals(1, state[5]);
		assertEquals(GameView.STATE_RUNNING, state[0]);
	}

	@Test
	public void levelsAreMadeFromTheirIndexWithFullTopRows() {
		// The same index always gives the same board, even for an index as large as 700.
		assertArrayEquals(levelBoard(700), levelBoard(700));
		for (int level = 0; level <= GameView.LAST_LEVEL; level++) {
			int[] board = levelBoard(level);
			// With 8 columns, 15 cells are rows 0 and 1, and index 15 is the last cell of row 1,
			// which must be empty.
			for (int col = 0; col < 15; col++) assertNotEquals(0, board[col]);
			assertEquals(0, board[15]);
		}
		assertTrue(Arrays.stream(levelBoard(GameView.LAST_LEVEL)).filter(c -> c != 0).count()
				> Arrays.stream(levelBoard(0)).filter(c -> c != 0).count());
	}
}
