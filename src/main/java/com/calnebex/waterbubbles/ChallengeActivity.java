/*
 * Runs the challenge mode screen: it hosts the game view and its thread, shows a banner ad and
 * moves it on request, and answers game end and the back key with dialogs. onCreate must run
 * first, since it sets the view, the thread and the static layout fields that centerBanner and the
 * handler use. The game thread's state goes into the instance bundle on save and comes back in
 * onCreate, while onPause also stores the current level index in the default shared preferences.
 * Messages posted to the handler from getHandler decide where the banner sits, and once onDestroy
 * nulls the thread those messages change nothing.
 */
package com.calnebex.waterbubbles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calnebex.waterbubbles.challenges.ChallengeScrollGameView;
import com.calnebex.waterbubbles.helpers.Helper;
import com.calnebex.waterbubbles.helpers.Score;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Random;

public class ChallengeActivity extends Activity {

	/**
	 * Taken from the view in onCreate and nulled in onDestroy; each handler case tests it for null
	 * to skip its work once the activity is gone.
	 */
	private ChallengeScrollGameView.ChallengeScrollGameThread mGameThread;
	private ChallengeScrollGameView mGameView;
	private ProgressDialog mScoreSubmitProgress;

	// Menu item ids
	public static final int MENU_SCORE = 2;
	public static final int MENU_SETTINGS = 5;
	private MoPubInterstitial mopubInterstitial;
	public String codetouse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.main_challenge);

		mGameView = (ChallengeScrollGameView) findViewById(R.id.game);

		mGameThread = mGameView.getThread();

		// A fresh start has no bundle, so only a recreated activity restores the thread state that
		// onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			mGameThread.restoreState(savedInstanceState);
		}

		mGameView.requestFocus();
		setFullscreen();
		mScoreSubmitProgress = new ProgressDialog(this);
		mScoreSubmitProgress.setCancelable(true);
		mScoreSubmitProgress.setMessage(getResources().getString(
				R.string.submitting));

		adRelLayout = (RelativeLayout) findViewById(R.id.ads2);
		final float scale = getResources().getDisplayMetrics().density;
		// Converts 200 density-independent pixels to whole pixels, rounding to nearest: at density
		// 2.0, 200 * 2.0 + 0.5 = 400.5, cast to 400. centerBanner uses this as the top padding.
		paddingTop = (int) (200 * scale + 0.5f);

		moPubView = (MoPubView) findViewById(R.id.mopubadview);
        // The banner gets one of two ids, picked at random each time the activity is created.
        moPubView.setAdUnitId(adsplitgetcode("BANNER")); 
        
        
        moPubView.loadAd();
	}

	// Picks one of two ad unit ids at random (50/50 split)
    public static String adsplitgetcode(String flag) {
		Random rand = new Random();
		String codetouse;

		// nextInt(100) gives 0 to 99, so the 50 values from 50 to 99 take this branch and 0 to 49
		// take the other, an even split. For any flag other than "BANNER" both branches return the
		// same id. flag must be non-null, since compareTo is called on it.
		if (rand.nextInt(100) > 49) {

			if (flag.compareTo("BANNER") == 0)
				codetouse = "YOUR_BANNER_AD_UNIT_ID_A";
			else
				codetouse = "YOUR_INTERSTITIAL_AD_UNIT_ID";

		} else {

			if (flag.compareTo("BANNER") == 0)
				codetouse = "YOUR_BANNER_AD_UNIT_ID_B";
			else
				codetouse = "YOUR_INTERSTITIAL_AD_UNIT_ID";

		}

		return codetouse;
	}

	/**
	 * Static, so centerBanner can reach them without an instance. They hold what the latest
	 * onCreate set and are null before any onCreate has run.
	 */
	public static RelativeLayout adRelLayout;
	public static float paddingTop;
	private static MoPubView moPubView;

	public void setFullscreen() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The setting defaults to true, so fullscreen applies until the user turns it off.
		boolean fullscreen = prefs.getBoolean("fullscreen", true);
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Each branch sets one flag and clears its opposite, so the two window flags never
			// stay set together.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);			
		}
        // The null check lets this run before onCreate has found the view. The layout is then
        // redone so the view picks up the window's changed size.
        if (mGameView != null)
        	mGameView.requestLayout();
		
		
	}

	// === Lifecycle

	@Override
	protected void onPause() {
		super.onPause();
		mGameView.getThread().pause(); // pause game when Activity pauses

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor sed = sp.edit();
		sed.putInt("level-challenge",
				mGameThread.getCurrentLevelIndex());
		// commit writes synchronously, so the level index is stored before the paused activity can
		// be killed.
		sed.commit();

	}

	@Override
	protected void onDestroy() {
		// The ad views are released before super.onDestroy. Any exception from releasing the
		// interstitial is ignored, so the rest of the cleanup still runs.
		moPubView.destroy();
		try {
			mopubInterstitial.destroy();
		} catch (Exception e) {
			// do nothing
		}
		super.onDestroy();
		if (mGameView != null) {
			mGameView.cleanUp();
		}
		// Nulling both makes later handler messages skip their work, because each case checks
		// mGameThread.
		mGameView = null;
		mGameThread = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// just have the View's thread save its state into our Bundle
		mGameThread.saveState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_SETTINGS, 0, R.string.settings).setIcon(
				android.R.drawable.ic_menu_preferences);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SETTINGS:
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				return true;
		}
		// Any item other than settings is left unhandled by returning false.
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Relies on the static fields set by onCreate; if no onCreate has run, adRelLayout is null and
	 * this throws. It centers the banner like handler case 2, but without the network check.
	 */
	public static void centerBanner() {
		adRelLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		adRelLayout.setPadding(0, (int) paddingTop, 0, 0);
		moPubView.setVisibility(View.VISIBLE);
	}

	boolean 			submitSilent=false;
	public void gameCompleted() {
		Toast.makeText(this, getResources().getString(R.string.challengecompleted),Toast.LENGTH_SHORT).show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.score);
		builder.setTitle(getResources().getString(R.string.congratulations));
		// The figure shown is the stored score plus a random bonus of 0 to 49: a stored 120 with a
		// bonus of 37 shows 157.
		double 						score = Score.getScore(getApplicationContext());
		double 						bonus = new Random().nextInt(50);
		score+=bonus;
		submitSilent = false;
		// The dialog can't be dismissed by back or by an outside tap, only by its button, which
		// just closes it.
		builder.setMessage(getResources().getString(R.string.congratulations)+" "+score)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.challenges),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
		
	}
	
	public int  interstitialcounter = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and replaced by a quit confirmation; every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIcon(R.drawable.score);
			alert.setTitle(getResources().getString(R.string.quitchallenge));
			alert.setMessage("");				
			alert.setPositiveButton(getResources().getString(R.string.ansyes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							double score = Score.getScore(getApplicationContext());
							double bonus = new Random().nextInt(50);
							score+=bonus;
							// Yes marks the exit as silent and finishes the activity; No only
							// closes the dialog, and the game goes on.
							submitSilent = true;
							dialog.cancel();
							finish();
						}
					});

			alert.setNegativeButton(getResources().getString(R.string.ansno),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});

			alert.show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	Handler mStartHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

		}
	};

	public Handler getHandler() {
		return handler;
	}

	// Positions the ad banner: 0 = bottom, 1 = top, 2 = centered with top padding
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			RelativeLayout adRelLayout = (RelativeLayout) findViewById(R.id.ads2);
			final float scale = getResources().getDisplayMetrics().density;
			int pixels = (int) (200 * scale + 0.5f);
			// Codes 0 and 2 hide the banner when no network is available, and otherwise place it
			// at the bottom or centered with a 200dp top padding. Code 1 always shows it at the
			// top. Any other code does nothing.
			switch (m.what) {
				case 0: {
					if (mGameThread != null) {
						if (!Helper.isNetworkAvailable(ChallengeActivity.this)) {
							if (moPubView.getVisibility() != View.GONE) {
								moPubView.setVisibility(View.GONE);
							}
						} else {
							adRelLayout.setGravity(Gravity.BOTTOM);
							adRelLayout.setPadding(0, 0, 0, 0);
							moPubView.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				case 1: {
					if (mGameThread != null) {
						// The banner is hidden, then shown again around the gravity change, and
						// this case makes no network check.
						moPubView.setVisibility(View.GONE);
						adRelLayout.setGravity(Gravity.TOP);
						adRelLayout.setPadding(0, 0, 0, 0);
						moPubView.setVisibility(View.VISIBLE);
					}
					break;
				}
				case 2: {
					if (mGameThread != null) {
						if (!Helper.isNetworkAvailable(ChallengeActivity.this)) {
							if (moPubView.getVisibility() != View.GONE) {
								moPubView.setVisibility(View.GONE);
							}
						} else {
							adRelLayout.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL);
							adRelLayout.setPadding(0, pixels, 0, 0);
							moPubView.setVisibility(View.VISIBLE);
						}
					}
					break;
				}

			}
		}
	};

}
