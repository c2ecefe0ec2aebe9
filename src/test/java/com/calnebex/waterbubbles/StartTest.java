/*
 * These tests check each game activity's start-up, menus, level selector, banner handler and saved
 * state. The activities come from GAMES, and LEVEL_KEYS gives, at the same index, the preference
 * under which each one stores its level. start builds an activity through its full setup, and the
 * shared Play helpers read and set the game in it.
 */
package com.calnebex.waterbubbles;

import static com.calnebex.waterbubbles.Play.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.adcenix.MoreAppsListActivity;
import com.appbrain.d.e;
import com.calnebex.waterbubbles.classic.GameView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Each activity starts, and its menus, screens, banner and saved state work. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final Class<?>[] GAMES = { ClassicActivity.class, ArcadeActivity.class, ChallengeActivity.class };
	private static final String[] LEVEL_KEYS = { "level-classic", "level-auto", "level-challenge" };

	/**
	 * The cast holds because every entry in GAMES is an activity class.
	 */
	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(int game) {
		return Robolectric.buildActivity((Class<? extends Activity>) GAMES[game]).setup();
	}

	@Test
	public void settingsOpenFromEachMenuAndFullscreenOffHoldsOnTheNextStart() {
		for (int game = 0; game < GAMES.length; game++) {
			Activity activity = start(game).get();
			// All three activities answer to ClassicActivity's menu ids.
			shadowOf(activity).clickMenuItem(ClassicActivity.MENU_SETTINGS);
			assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference fullscreen = (CheckBoxPreference) settings.findPreference("fullscreen");
		// Fullscreen starts checked. Once it is unchecked, every game opens with FLAG_FULLSCREEN
		// clear and FLAG_FORCE_NOT_FULLSCREEN set.
		assertTrue(fullscreen.isChecked());
		fullscreen.setChecked(false);
		for (int game = 0; game < GAMES.length; game++) {
			int flags = start(game).get().getWindow().getAttributes().flags;
			assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
			assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
		}
	}

	@Test
	public void moreAppsOpensFromClassicAndArcade() {
		// Only the first two, Classic and Arcade, are checked for this item.
		for (int game = 0; game < 2; game++) {
			Activity activity = start(game).get();
			shadowOf(activity).clickMenuItem(ClassicActivity.MENU_MORE_APPS);
			assertEquals(MoreAppsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void levelSelectorOpensTwoTilesPagesBySixteenAndBackClosesIt() {
		ClassicActivity activity = (ClassicActivity) start(0).get();
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_LEVEL_SELECT);
		idle();
		TextView label = activity.findViewById(R.id.level);
		assertEquals(activity.getString(R.string.leveltxt) + " 1 - 16", label.getText().toString());
		int[] tiles = { R.id.l1, R.id.l2, R.id.l3, R.id.l16 };
		boolean[] open = { true, true, false, false };
		// On the first page, only tiles 1 and 2 are open.
		for (int i = 0; i < tiles.length; i++) assertEquals(open[i], activity.findViewById(tiles[i]).hasOnClickListeners());
		Button left = activity.findViewById(R.id.left_button);
		assertFalse(left.isEnabled());
		// The pages go by sixteen. On the second page, tile l1 is level 17, which is closed.
		activity.findViewById(R.id.right_button).performClick();
		assertEquals(activity.getString(R.string.leveltxt) + " 17 - 32", label.getText().toString());
		assertFalse(activity.findViewById(R.id.l1).hasOnClickListeners());
		left.performClick();
		assertEquals(activity.getString(R.string.leveltxt) + " 1 - 16", label.getText().toString());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, ((View) label.getParent()).getVisibility());
	}

	@Test
	public void pausingStoresTheLevelAndTheHandlerMovesTheBanner() throws Exception {
		// The starting network is kept so that each pass can restore it, because the end of every
		// pass sets it to null.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		for (int game = 0; game < GAMES.length; game++) {
			shadowOf(connectivity).setActiveNetworkInfo(network);
			ActivityController<? extends Activity> controller = start(game);
			Activity activity = controller.get();
			View banner = ((ViewGroup) activity.findViewById(R.id.ads2)).getChildAt(0);
			// Pausing after startGame(4) stores 4 under that game's key and leaves the banner at
			// the top.
			game(activity).getThread().startGame(4);
			controller.pause();
			idle();
			assertEquals(4, prefs().getInt(LEVEL_KEYS[game], 0));
			assertEquals(Gravity.TOP, gravity(activity) & Gravity.VERTICAL_GRAVITY_MASK);
			// getHandler is called by reflection because the three activities share no type that
			// declares it.
			Handler handler = (Handler) GAMES[game].getMethod("getHandler").invoke(activity);
			handler.sendEmptyMessage(0);
			idle();
			assertEquals(Gravity.BOTTOM, gravity(activity) & Gravity.VERTICAL_GRAVITY_MASK);
			// Message 0 moves the banner to the bottom. Message 2 centres it and gives it top
			// padding.
			handler.sendEmptyMessage(2);
			idle();
			assertEquals(Gravity.CENTER, gravity(activity));
			assertTrue(activity.findViewById(R.id.ads2).getPaddingTop() > 0);
			shadowOf(connectivity).setActiveNetworkInfo(null);
			// With no network, messages 0 and 2 both hide a visible banner.
			for (int message = 0; message <= 2; message += 2) {
				banner.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(message);
				idle();
				assertEquals(View.GONE, banner.getVisibility());
			}
		}
	}

	@Test
	public void recreatingKeepsTheLevelAndTheBoard() {
		for (int game = 0; game < GAMES.length; game++) {
			ActivityController<? extends Activity> controller = start(game);
			set(game(controller.get()), 7, 3, 0, 0, 3, 0, 1, 5, 1, 2, 6);
			// Pausing keeps the state still between the snapshot and recreate.
			game(controller.get()).getThread().pause();
			int[] before = state(game(controller.get()));
			controller.recreate();
			// recreate builds a new view, so it is looked up again by id.
			assertArrayEquals(before, state((GameView) controller.get().findViewById(R.id.game)));
		}
	}

	@Test
	public void anIconShowsItsPlaceholderThenTheBitmapFromItsUrl() throws Exception {
		e icon = new e(RuntimeEnvironment.getApplication(), new File("src/main/res/drawable/bubble_1.png").toURI().toString());
		assertTrue(icon.getCurrent() instanceof ColorDrawable);
		// The bitmap arrives later through the main looper, so each pass idles it. The wait lasts
		// at most 500 * 10 ms = 5 s.
		for (int i = 0; i < 500 && !(icon.getCurrent() instanceof BitmapDrawable); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(icon.getCurrent() instanceof BitmapDrawable);
	}
}
