/*
 * Robolectric tests that start the Classic and Arcade activities and check three things. First,
 * the rate prompt across three starts: declined, accepted, then gone. Second, the skip dialog when
 * a PuzzleMania folder exists. Third, the banner's gravity after state messages under each ad
 * setup. prefs, dialog, answer, yes, game, idle and gravity come from the static import of Play.
 */
package com.calnebex.waterbubbles;

import static com.calnebex.waterbubbles.Play.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;

import agar.helper.AGAds;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rate dialog, the skips left that Classic's skip dialog counts, and the ads under each setup. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndAdsTest {

	@Test
	public void theRateDialogShowsOnEachStartUntilRated() {
		for (Class<? extends Activity> type : new Class[] { ClassicActivity.class, ArcadeActivity.class }) {
			// Cleared for each activity type, so a rating left from the previous round does not
			// hide the dialog.
			prefs().edit().clear().commit();
			Robolectric.buildActivity(type).setup();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rateapp), shadowOf(dialog()).getTitle());
			answer(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(dialog().isShowing());
			// Clears the shadow's record of the latest dialog, so dialog() then sees only the next
			// start's.
			ShadowAlertDialog.reset();
			Activity activity = Robolectric.buildActivity(type).setup().get();
			yes();
			assertTrue(prefs().getBoolean("rated_pref", false));
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=com.calnebex.waterbubbles", market.getDataString());
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(type).setup();
			// Once rated_pref is set, a third start shows no dialog at all.
			assertNull(dialog());
		}
	}

	@Test
	public void aBonusFolderAddsASkip() {
		new File(Environment.getExternalStorageDirectory(), "PuzzleMania").mkdirs();
		prefs().edit().putInt("skip_count", 30).commit();
		ClassicActivity activity = Robolectric.buildActivity(ClassicActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_LEVEL_SKIP);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains(" 1 "));
		yes();
		// Accepting the skip moves the game from level 0 to level 1.
		assertEquals(1, game(activity).getThread().getCurrentLevelIndex());
		assertEquals(31, prefs().getInt("skip_count", 0));
		shadowOf(activity).clickMenuItem(ClassicActivity.MENU_LEVEL_SKIP);
		// A second skip request shows a toast instead of a dialog.
		assertEquals(activity.getString(R.string.nomoreskips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachAdSetupStartsAndPlacesTheBanner() throws Exception {
		try {
			for (String setup : new String[] { "mopub", "inmobi" }) {
				// AGAds.setup is static, so the finally block sets it back to "mixinmop" for the
				// other tests.
				AGAds.setup = setup;
				for (Class<? extends Activity> type : new Class[] { ClassicActivity.class, ArcadeActivity.class }) {
					Activity activity = Robolectric.buildActivity(type).setup().get();
					// Reflection finds getHandler on either activity class without a shared
					// declared type.
					Handler handler = (Handler) type.getMethod("getHandler").invoke(activity);
					// 0, 1 and 2 are the messages GameThread.setState sends for running, paused,
					// and won or lost.
					for (int message = 0; message <= 2; message++) handler.sendEmptyMessage(message);
					idle();
					// Whatever the order of messages, the banner ends centred.
					assertEquals(Gravity.CENTER, gravity(activity));
				}
			}
		} finally {
			AGAds.setup = "mixinmop";
		}
	}
}
