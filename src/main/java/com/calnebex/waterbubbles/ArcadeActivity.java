/*
 * Hosts the arcade mode of the game: onCreate inflates the layout, takes the AutoScrollGameView
 * and its thread, restores any saved state, applies the fullscreen preference, may show a rating
 * prompt, and builds ad objects according to the string returned by AGAds.AGADSsetup. The game
 * view is given a Handler whose message codes 0, 1 and 2 move the banner inside the ads2 layout,
 * and for codes 1 and 2 also show a MoPub interstitial. The static limitatore counter and a
 * two-second CountDownTimer limit how often code 2 shows one. The activity is its own interstitial
 * listener, showing the ad once it loads and reloading it on failure. Lifecycle methods save the
 * level index on pause, pass thread state through the saved Bundle, and release the ads and the
 * game view on destroy.
 */
package com.calnebex.waterbubbles;

import agar.helper.AGAds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.calnebex.waterbubbles.arcade.AutoScrollGameView;
import com.calnebex.waterbubbles.helpers.Helper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.Map;
import java.util.Random;

public class ArcadeActivity extends Activity implements MoPubInterstitial.InterstitialAdListener {

    private AutoScrollGameView mGameView;
    private AutoScrollGameView.AutoScrollGameThread mGameThread;

    private static Boolean ismopubtablet;

    public IMBanner imbanner;

    /**
     * Counts code 2 messages received while the network is up; only the message that finds it at 0
     * shows an interstitial, and TimerInterLock sets it back to 0.
     */
    public static int limitatore = 0;
    public Context CTX;

    public static InterstitialAd admobinterstitial;
    public static IMInterstitial inmobiinterstitial;
   
    public static MoPubInterstitial mopubinterstitial;
	private static MoPubView moPubView = null;

    /**
     * One static timer shared by every instance: 2000 ms in total with 500 ms ticks that do
     * nothing, after which onFinish clears limitatore. It is started only when a code 2 message
     * finds limitatore at 1, so about two seconds after the second such message another
     * interstitial can be shown.
     */
    static final CountDownTimer TimerInterLock = new CountDownTimer(2000, 500) {
		public void onTick(long millisUntilFinished) {
	    }
		public void onFinish() {
			limitatore =0;
	    }
	};
    
    // Standard menu option identifiers
    public static final int MENU_MORE_APPS = 10;
    /**
     * Menu.FIRST is 1, so these ids are 1, 2 and 5, and MENU_MORE_APPS is 10;
     * onOptionsItemSelected tells the items apart by these distinct values.
     */
    public static final int MENU_NEW_GAME = Menu.FIRST;
    public static final int MENU_SCORE = Menu.FIRST + 1;
    public static final int MENU_SETTINGS = Menu.FIRST + 4;
    /**
     * Preference keys used by showRateDialog: a flag set once the user chooses to rate, and a use
     * counter.
     */
    public static String RATED_PREF_KEY = "rated_pref";
    public static String RATED_APP_USE_COUNT_KEY = "times_used_pref";
    /**
     * The package name is appended to this prefix to build the store page Uri opened from the
     * rating dialog.
     */
    public static final String MARKET_LINK = "market://details?id=";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Let the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The layout must be set before findViewById can return the game view, and the thread is
        // taken from that view so state can be restored into it.
        setContentView(R.layout.main_arcade);
        mGameView = (AutoScrollGameView) findViewById(R.id.game);
        mGameThread = mGameView.getThread();

        // A Bundle is present only when the activity is being recreated, and it holds what
        // onSaveInstanceState wrote through saveState.
        if (savedInstanceState == null) {

            // Nothing to do
        } else {
            // Restore game state
            mGameThread.restoreState(savedInstanceState);
        }
        mGameView.requestFocus();

        // Runs after mGameView is assigned, so the requestLayout call inside setFullscreen reaches
        // the view.
        setFullscreen();
        
        showRateDialog();

        // The application context is the one passed to AGADSsetup, whose result picks the ad
        // branch below.
        CTX     =       getApplicationContext();
        
	    // These fields are static and outlive any single activity instance, so they are cleared
	    // before this instance creates its own ads.
	    mopubinterstitial = null;
	    moPubView = null;
        
        // App Brain Initialization for ADS
        AGAds.APPBRAINinizializza(this);
        
        // The branches are tested in order and only the first substring match runs.
        if( AGAds.AGADSsetup(CTX).contains("mopub") ) {
        	// --- Start Mopub SDK section ------
        	mopubinterstitial = AGAds.MOPUBhelper(mopubinterstitial, this.ismopubtablet, this );
        	moPubView = AGAds.MOPUBhelper2(moPubView, this.ismopubtablet, this );
        	// the banner laid out in ads2, which the handler places in every setup
        	this.imbanner   =       AGAds.INMOBIottienibanner(this.imbanner, this);
        } else if(AGAds.AGADSsetup(CTX).contains("inmobi")) {
        	// --- Start INMOBI SDK section ------
        	AGAds.INMOBIADSlisteners(AGAds.INMOBIottienibanner(this.imbanner, this), inmobiinterstitial, this);
        	this.imbanner   =       AGAds.INMOBIottienibanner(this.imbanner, this);
        } else if(AGAds.AGADSsetup(CTX).contains("mixinmop")) {
        	// --- MoPub interstitial with INMOBI banner ------
        	mopubinterstitial = AGAds.MOPUBhelper(mopubinterstitial, this.ismopubtablet, this);
        	mopubinterstitial.destroy();
        	mopubinterstitial = new MoPubInterstitial(this, AGAds.adsplitgetcode("INTERSTITIAL",false));
        	mopubinterstitial.setInterstitialAdListener(this);
        	AGAds.INMOBIADSlisteners(AGAds.INMOBIottienibanner(this.imbanner, this), null, this);
        	this.imbanner   =       AGAds.INMOBIottienibanner(this.imbanner, this);
        }
        // This runs for every setup value and replaces, and destroys, any interstitial created
        // above. show() is called straight after load(); the listener shows it once it has loaded.
        if (mopubinterstitial != null) mopubinterstitial.destroy();
        mopubinterstitial = new MoPubInterstitial(this,AGAds.adsplitgetcode("INTERSTITIAL",false));
        mopubinterstitial.setInterstitialAdListener(this);
 		mopubinterstitial.load();
        mopubinterstitial.show();
        
        // The game view sends its messages through this handler; the what codes handled below
        // decide where the banner sits and when an interstitial shows.
        mGameView.setHandler(handler);
		
        // attaching listeners to the inmobi banner
        this.imbanner.setIMBannerListener(new IMBannerListener() {

            @Override
            public void onShowBannerScreen(IMBanner arg0) {

            }

            @Override
            public void onLeaveApplication(IMBanner arg0) {

            }

            @Override
            public void onDismissBannerScreen(IMBanner arg0) {

                
            }

            @Override
            public void onBannerRequestSucceeded(IMBanner arg0) {

            }

            @Override
            public void onBannerInteraction(IMBanner arg0,
                    Map<String, String> arg1) {
            }

            @Override
            public void onBannerRequestFailed(IMBanner arg0,
                    IMErrorCode arg1) {

            }
        });
	}
 
	/**
	 * Chooses an ad unit code at random: nextInt(100) gives 0 to 99, so values 50 to 99 (half the
	 * cases) take the first branch. For "BANNER" the two branches return different banner codes;
	 * any other adtype returns the same interstitial code from both. For example, a draw of 73
	 * with "BANNER" returns the first banner code, and a draw of 12 returns the second. adtype
	 * must not be null, because compareTo is called on it.
	 */
	public static String adsplitgetcode(String adtype) {
		String codetouse = "";
		Random splitter = new Random();
     	int ads0vsads1 = splitter.nextInt(100); // Gives n such that 0 <= n < 100
     	if(ads0vsads1>49) {
    		if(adtype.compareTo("BANNER")==0){
    			 codetouse = "YOUR_MOPUB_BANNER_AD_UNIT_ID_1";
			} else {
	    		 codetouse = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
	    	};
    	}
     	else
     	{
     		if(adtype.compareTo("BANNER")==0) {
    		 	codetouse = "YOUR_MOPUB_BANNER_AD_UNIT_ID_2";
	        } else
	    		codetouse = "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
     	}
     	return codetouse;
	}

	/**
	 * Reads the "fullscreen" preference, which defaults to true when unset, and sets one of the
	 * two window flags while clearing the other, so the window never holds both at once.
	 */
	public void setFullscreen() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean fullscreen = mPrefs.getBoolean("fullscreen", true);
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // mGameView is null after onDestroy, and this guard skips the relayout in that case.
        if (mGameView != null) {
            mGameView.requestLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the game thread before the level index is saved, so the saved index is the one
        // the game stopped on.
        mGameView.getThread().pause(); // pause game when Activity pauses

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ed = mPrefs.edit();
        // Stores the current level index under "level-auto" and commits it at once, so the value
        // is written before the activity may be stopped.
        ed.putInt("level-auto", mGameThread.getCurrentLevelIndex());
        ed.commit();
    }

    @Override
    protected void onDestroy() {
        // moPubView is assigned only in the "mopub" branch of onCreate, so any exception here,
        // such as when it is still null, is caught and ignored and teardown goes on.
        try {
        	this.moPubView.destroy();
		} catch (Exception e) {
		} 
		// onCreate always ends by assigning a new interstitial to this field, so after onCreate it
		// holds an object.
		mopubinterstitial.destroy();
		super.onDestroy();
        if (mGameView != null) {
            mGameView.cleanUp();
        }

        // Clearing these makes the handler's null checks on mGameThread skip any message that
        // arrives after destruction.
        mGameView = null;
        mGameThread = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate; whatever the thread writes here is what it reads
        // back on recreation.
        mGameThread.saveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // nothing to do
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds three items; MENU_SCORE is defined but not added here.
        MenuItem newGame = menu.add(0, MENU_NEW_GAME, 0, R.string.menu_new_game).setIcon(
                android.R.drawable.ic_menu_add);
        MenuItem preferencesMenuItem = menu.add(0, MENU_SETTINGS, 0, R.string.settings);
        preferencesMenuItem.setIcon((android.R.drawable.ic_menu_preferences));
        
        MenuItem moreApps = menu.add(0, MENU_MORE_APPS, 0, "More Apps");
        moreApps.setIcon((android.R.drawable.ic_menu_directions));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for any id not matched below, so items added elsewhere are left to other
        // handlers.
        boolean handled = false;

        switch (item.getItemId()) {
            case MENU_NEW_GAME:

            // Asks for confirmation before newGame; the dialog cannot be dismissed with back, so
            // the user must pick yes or no.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle(getResources().getString(R.string.restarttitle));
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info); 
            // set dialog message
            alertDialogBuilder
                .setMessage(getResources().getString(R.string.restarttext))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ansyes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        mGameThread.newGame();
                    }
                  })
                .setNegativeButton(getResources().getString(R.string.ansno),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                         // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
             
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
             
            // show it
            alertDialog.show();
            handled = true;
            break;

            case MENU_SETTINGS:
                Intent settings = new Intent(ArcadeActivity.this, SettingsActivity.class);
                ArcadeActivity.this.startActivity(settings);
                handled = true;
                break;
            case MENU_MORE_APPS:
				Intent i = new Intent(this, com.adcenix.MoreAppsListActivity.class);
				startActivity(i);
				handled = true;
				break;
        }

        return handled;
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
     * Builds the rating dialog each time but shows it only while the rated flag is false. Choosing
     * rate now stores the flag as true and opens the store page for this package, so the prompt
     * does not appear again; rate later only closes the dialog and leaves the flag false.
     */
    private void showRateDialog() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = settings.edit();
        boolean rated = settings.getBoolean(RATED_PREF_KEY, false);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(android.R.drawable.btn_star);
        alert.setTitle(getResources().getString(R.string.rateapp));
        alert.setMessage(getResources().getString(R.string.ratedescr));
                alert.setPositiveButton(getResources().getString(R.string.ratenow),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                editor.putBoolean(RATED_PREF_KEY, true);
                                editor.commit();
                                Uri uri = Uri.parse(MARKET_LINK + getPackageName());
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(marketIntent);
                            }
                        });
                alert.setNegativeButton(getResources().getString(R.string.ratelater),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
        if (!rated) {
            // get value of use
            int useCount = settings.getInt(RATED_APP_USE_COUNT_KEY, 0);
            editor.putInt(RATED_APP_USE_COUNT_KEY, useCount + 1);
            editor.commit();
            editor.putInt(RATED_APP_USE_COUNT_KEY, 0);
            editor.commit();
            alert.show();
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	
        	// ads2 is the layout that holds the banner; each message code sets its gravity and
        	// padding, which moves the banner inside it.
        	RelativeLayout adRelLayout      =       (RelativeLayout)findViewById(R.id.ads2);
            float pixelDensity = getResources().getDisplayMetrics().density;
            
            float padding_in_dp = 400;
            // Converts 400 dp to pixels with rounding: at density 2.0 it is 400 × 2.0 + 0.5 =
            // 800.5, cast to 800; at density 1.5 it is 600.5, cast to 600.
            int padding_in_px = (int) (padding_in_dp*pixelDensity + 0.5f);
            switch (msg.what) {
                // Code 0 puts the banner at the bottom with no padding when the network is up, and
                // hides it otherwise.
                case 0:
                	if (mGameThread != null) {
                    	if (Helper.isNetworkAvailable(ArcadeActivity.this)) {            	
                    		adRelLayout.setGravity(Gravity.BOTTOM);
                            adRelLayout.setPadding(0, 0, 0, 0);
                            imbanner.setVisibility(View.VISIBLE);            		
                    	} else {
                        	if (ArcadeActivity.this.imbanner.getVisibility() != View.GONE) {
                        		ArcadeActivity.this.imbanner.setVisibility(View.GONE);
                        	}
	                	}
                	}
                    break;
                // Code 1 hides the banner and then shows it at the top with no padding, and does
                // not check the network.
                case 1:
                	if (mGameThread != null) {

                    	imbanner.setVisibility(View.GONE);
                        adRelLayout.setGravity(Gravity.TOP);
                        adRelLayout.setPadding(0, 0, 0, 0);
                        imbanner.setVisibility(View.VISIBLE);
                        
	                	Random splitter1 = new Random();
	                	int ads3vs5 = splitter1.nextInt(100);
	                	// nextInt(100) returns 0 to 99, so this test always passes and the
	                	// interstitial is shown on every code 1 message.
	                	if( ads3vs5 < 100 )   {
	                		ArcadeActivity.mopubinterstitial.show();
	                	}
                	}
                break;
                // Code 2 centres the banner with the 400 dp top padding when the network is up and
                // passes through the limitatore throttle; without a network it hides the banner
                // and limitatore is left unchanged.
                case 2:
                	if (mGameThread != null) {
	                	if (Helper.isNetworkAvailable(ArcadeActivity.this)) {	                		
	                        adRelLayout.setGravity(Gravity.CENTER);
	                        adRelLayout.setPadding(0, padding_in_px, 0, 0);
	                	    imbanner.setVisibility(View.VISIBLE);	                        
	                        
	                	    
	                    	// Trace from limitatore 0: the first message shows the interstitial,
	                    	// loads the next one and sets it to 1; the second starts the timer and
	                    	// sets it to 2; later messages only increase it until the timer sets
	                    	// it back to 0.
	                    	if( ArcadeActivity.limitatore<1)
	                    	{
			                	Random splitter1 = new Random();
			                	int ads3vs5 = splitter1.nextInt(100);
			                	if( ads3vs5 < 100 )   { 
			                		ArcadeActivity.mopubinterstitial.show();
			                	 	ArcadeActivity.mopubinterstitial.load();
			                	}
	                    	} else 
	                    		if(ArcadeActivity.limitatore==1)
	                    			TimerInterLock.start();
	                    	ArcadeActivity.limitatore++;   
	                    } else  {
	                    	if (ArcadeActivity.this.imbanner.getVisibility() != View.GONE) {
                        		ArcadeActivity.this.imbanner.setVisibility(View.GONE);
                        	}
	                    }
                	}
                // Code 2 has no break and falls through into this case, which only breaks; code 3
                // itself does nothing.
                case 3:
                break;
            }
        }
    };
	
    @Override
	public void onInterstitialLoaded(
			com.mopub.mobileads.MoPubInterstitial arg0) {
		// The listener shows the ad as soon as it has loaded, which is how the load() and show()
		// calls made together in onCreate end up showing it.
		mopubinterstitial.show();

	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial arg0,
			MoPubErrorCode arg1) {

		// Starts another load after each failure; any exception load throws is caught and ignored.
		try {
				mopubinterstitial.load();
	        } catch (Exception e3) {
	        }
	}
 	
	/**
	 * Gives other code access to the same handler that the game view uses.
	 */
	public Handler getHandler()
    {
        return handler;
    }
	
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		
	}
	
	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		
	}
	
	
}
