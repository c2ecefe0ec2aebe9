/*
 * Runs the classic-mode game screen. It hosts a GameView and its game thread, offers menus for a
 * new game, level select, level skip, settings and more apps, and overlays a paged grid of sixteen
 * level tiles. Progress lives in the default SharedPreferences: onPause writes the current level
 * and raises the completed-level index, and the level selector reads that index to decide which
 * tiles open. Ad objects are set up in onCreate from a setup string, then moved, shown and
 * reloaded by a Handler that receives numbered messages from the game view. The static ad fields
 * and the static interstitial counter are shared by every instance of the activity.
 */
package com.calnebex.waterbubbles;

import agar.helper.AGAds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adcenix.MoreAppsListActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.calnebex.waterbubbles.classic.GameView;
import com.calnebex.waterbubbles.classic.LevelManager;
import com.calnebex.waterbubbles.classic.LevelSelector;
import com.calnebex.waterbubbles.helpers.Helper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.Map;
import java.util.Random;

/**
 * The activity is its own MoPub interstitial listener, but onCreate registers it only in the
 * "mixinmop" setup branch.
 */
public class ClassicActivity extends Activity implements MoPubInterstitial.InterstitialAdListener {

public static final String MARKET_LINK = "market://details?id=";
/**
 * Preference key holding how many level skips have been used; it is read and raised only by the
 * skip menu item.
 */
public final String PREF_SKIP_COUNT_KEY="skip_count";

private SharedPreferences mSharedPrefs;

/**
 * Static, so these ad objects outlive a single activity instance; onCreate nulls the MoPub ones
 * before refilling them.
 */
public static InterstitialAd admobinterstitial;
public static MoPubInterstitial mopubinterstitial;
public IMBanner imbanner;
public static IMInterstitial inmobiinterstitial;
private static Boolean ismopubtablet;
private static MoPubView moPubView;
public Context CTX;

/**
 * Interstitial gate shared by all instances: message 2 shows an interstitial only while it is 0,
 * and TimerInterLock puts it back to 0.
 */
public static int limitatore = 0;
public static String RATED_PREF_KEY = "rated_pref";
public static String RATED_APP_USE_COUNT_KEY = "times_used_pref";


/**
 * Menu item ids. They double as the switch labels in onOptionsItemSelected, so a new item needs
 * both an entry here and a case there.
 */
public static final int MENU_NEW_GAME = 1, MENU_LEVEL_SELECT = 2, MENU_LEVEL_SKIP = 3, MENU_SCORE = 4,
         MENU_SETTINGS = 5, MENU_MORE_APPS= 10;

private GameView mGameView;

private GameView.GameThread mGameThread;

LevelManager mLevelManager;


  /**
   * Posting to this handler defers showLevelSelector until the current callback returns, because
   * the message is queued on the main looper.
   */
  Handler mStartHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        showLevelSelector();
      }
    };
	

	public Bitmap bubble_1=null;
	public Bitmap bubble_2=null;
	public Bitmap bubble_3=null;
	public Bitmap bubble_4=null;
	public Bitmap bubble_5=null;
	public Bitmap bubble_6=null;
	public Bitmap bubble_7=null;
	public Bitmap bubble_8=null;
	public Bitmap background2=null;
	Button mLeftButton=null;
	Button mRightButton=null;
	 /**
	  * The sixteen tiles of the visible selector page, looked up again on every showLevelSelector
	  * call.
	  */
	 LevelSelector l1=null;
	 LevelSelector l2=null;
	 LevelSelector l3=null;
	 LevelSelector l4=null;
	 LevelSelector l5=null;
	 LevelSelector l6=null;
	 LevelSelector l7=null;
	 LevelSelector l8=null;
	 LevelSelector l9=null;
	 LevelSelector l10=null;
	 LevelSelector l11=null;
	 LevelSelector l12=null;
	 LevelSelector l13=null;
	 LevelSelector l14=null;
	 LevelSelector l15=null;
	 LevelSelector l16=null;
	 /**
	  * Inflated once on first use and added over the main content; later calls only make it
	  * visible again.
	  */
	 RelativeLayout mLevelSelector =null;
	 TextView mLevelDes=null;
	 /**
	  * True while the selector is on screen; onKeyDown uses it so Back closes the selector instead
	  * of the activity.
	  */
	 boolean mShowLevelSelector=false;
	 RelativeLayout middleAdRelativeLayout;
	 /**
	  * Level index of the first tile on the current page. The tile listeners read it at click
	  * time, so it must match the page being shown.
	  */
	 int mIndex=0;
	 /**
	  * Level picked from the grid. Dialog 100 shows it 1-based and starts it 0-based.
	  */
	 int mConfirmLevel=0;

	
/**
 * Called when the activity is first created.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	   // Preferences must be loaded first, because setFullscreen and showRateDialog below both
	   // read them.
	   mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	
     // tell system to use the special volume keys
     setVolumeControlStream(AudioManager.STREAM_MUSIC);

     setContentView(R.layout.main);

     // The game view comes from the inflated layout, so this lookup only works after
     // setContentView.
     mGameView = (GameView) findViewById(R.id.game);

     // The thread is taken before any restore so that saved state goes into the thread the view
     // will run.
     mGameThread = mGameView.getThread();

     // A non-null bundle holds whatever mGameThread.saveState wrote in onSaveInstanceState.
     if (savedInstanceState != null) {
       // we are being restored: resume a previous game
	   mGameThread.restoreState(savedInstanceState);
     }

     mGameView.requestFocus();
     // The ad handler must be attached before the game view can post messages 0, 1 or 2.
     mGameView.setHandler(handler);

     // Called after setContentView, so mGameView is set and the requestLayout inside it runs.
     setFullscreen();
     
     // Runs on every create; the dialog stays suppressed only after the user has picked "rate
     // now".
     showRateDialog();
     
	    BitmapFactory.Options opts = new BitmapFactory.Options();
		// Dithering is turned on for every resource decoded with these options below.
		opts.inDither = true;

		// now let's load the bitmaps we need
		
		
		if (bubble_1 != null && !bubble_1.isRecycled()) {
			bubble_1.recycle();
			bubble_1 = null;
		}
		// Each slot is recycled if it still holds a live bitmap and is then decoded again with the
		// shared options; the same pattern repeats for all eight bubbles and the background.
		bubble_1 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_1, opts);
		
		if (bubble_2 != null && !bubble_2.isRecycled()) {
			bubble_2.recycle();
			bubble_2 = null;
		}
		bubble_2 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_2, opts);
		
		if (bubble_3 != null && !bubble_3.isRecycled()) {
			bubble_3.recycle();
			bubble_3 = null;
		}
		bubble_3 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_3, opts);
		
		if (bubble_4 != null && !bubble_4.isRecycled()) {
			bubble_4.recycle();
			bubble_4 = null;
		}
		bubble_4 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_4, opts);
		
		if (bubble_5 != null && !bubble_5.isRecycled()) {
			bubble_5.recycle();
			bubble_5 = null;
		}
		bubble_5 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_5, opts);
		
		if (bubble_6 != null && !bubble_6.isRecycled()) {
			bubble_6.recycle();
			bubble_6 = null;
		}
		bubble_6 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_6, opts);
		
		if (bubble_7 != null && !bubble_7.isRecycled()) {
			bubble_7.recycle();
			bubble_7 = null;
		}
		bubble_7 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_7, opts);
		
		if (bubble_8 != null && !bubble_8.isRecycled()) {
			bubble_8.recycle();
			bubble_8 = null;
		}
		bubble_8 = BitmapFactory.decodeResource(getResources(), R.drawable.bubble_8, opts);
		
		if (background2 != null && !background2.isRecycled()) {
			background2.recycle();
			background2 = null;
		}
		background2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_s, opts);
		
		
     
    // The application context is handed to AGADSsetup, which picks the ad branch below.
    CTX = this.getApplicationContext();
 	   // The static ad fields are reset here, so an instance created earlier cannot leave its ad
 	   // objects behind. Only the branch matching the setup string refills them; the banner laid
 	   // out in ads2 is taken in each branch, since the handler below places it.
 	   mopubinterstitial=null;
 	  moPubView=null;
 	   AGAds.APPBRAINinizializza(this);
 	   // CONTROLLA QUALE SERVIZIO E IMPOSTATO NEL RIQUARDO IL BANNER ADS
 	   if (AGAds.AGADSsetup(CTX).contains("mopub")){
 		  // Branches are tested in order with contains: a string holding "mopub" takes this
 		  // branch, and a "mixinmop" setup reaches the third branch only because it holds neither
 		  // "mopub" nor "inmobi".
 		  mopubinterstitial=AGAds.MOPUBhelper(mopubinterstitial, ismopubtablet, ClassicActivity.this);  
 		 moPubView=AGAds.MOPUBhelper2(moPubView, ismopubtablet, ClassicActivity.this); 
 		 imbanner=AGAds.INMOBIottienibanner(imbanner, ClassicActivity.this);
 			  }
 else if (AGAds.AGADSsetup(CTX).contains("inmobi")){
	 AGAds.INMOBIADSlisteners(AGAds.INMOBIottienibanner(imbanner, ClassicActivity.this), inmobiinterstitial, ClassicActivity.this);
 imbanner=AGAds.INMOBIottienibanner(imbanner, ClassicActivity.this);
	          }
     else if (AGAds.AGADSsetup(CTX).contains("mixinmop")){
     	// Any exception in the mixed setup is swallowed, so the fields keep whatever values were
     	// assigned before the failure.
     	try{
     		mopubinterstitial=AGAds.MOPUBhelper(mopubinterstitial, ismopubtablet, ClassicActivity.this);
     		// Registering this activity routes MoPub callbacks to onInterstitialFailed and
     		// onInterstitialShown, which both reload the ad.
     		mopubinterstitial.setInterstitialAdListener(this);
     		AGAds.INMOBIADSlisteners(AGAds.INMOBIottienibanner(imbanner, ClassicActivity.this), null, ClassicActivity.this);
     		imbanner=AGAds.INMOBIottienibanner(imbanner, ClassicActivity.this);
 	             }
 	         catch(Exception an){}
 	          }
    
  // The "inmobi" setup makes no interstitial, so there is none to load or show.
  if (mopubinterstitial != null) mopubinterstitial.load();
     
     
     // Every callback is empty. The call needs imbanner to be non-null, and the handler later
     // toggles its visibility.
     imbanner.setIMBannerListener(new IMBannerListener() {
		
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
		public void onBannerInteraction(IMBanner arg0, Map<String, String> arg1) {
			
		}
		
		@Override
		public void onBannerRequestFailed(IMBanner arg0, IMErrorCode arg1) {
			
		}
	});
     
     
 }

	@Override
	public void onResume() {
	super.onResume();
	}
	
	 @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	  super.onCreateOptionsMenu(menu);
	  
	   

	  // The items appear in the order they are added; returning true makes the menu show.
	  menu.add(0, MENU_NEW_GAME, 0, R.string.menu_new_game)
	   .setIcon(android.R.drawable.ic_menu_add);
	  menu.add(0, MENU_LEVEL_SELECT, 0, R.string.menu_level_select)
	   .setIcon(android.R.drawable.ic_menu_view);
	  menu.add(0, MENU_LEVEL_SKIP, 0, R.string.menu_level_skip)
	   .setIcon(android.R.drawable.ic_menu_directions);
	  menu.add(0, MENU_SETTINGS, 0, R.string.settings)
	   .setIcon(android.R.drawable.ic_menu_preferences);
	  menu.add(0, MENU_MORE_APPS, 0, "More Apps")
	   .setIcon(android.R.drawable.ic_menu_directions);
	
	  
	  return true;

	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // Each handled case returns true to consume the selection.
	  switch (item.getItemId()) {
	  case MENU_NEW_GAME: {
	    
		  // Not cancelable, so only the yes or no button closes the restart prompt.
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(getResources().getString(R.string.restarttitle));
	      	builder.setIcon(android.R.drawable.ic_dialog_info);
	      	builder.setMessage(getResources().getString(R.string.restarttext))
	      	       .setCancelable(false)
	      	       .setPositiveButton(getResources().getString(R.string.ansyes), new DialogInterface.OnClickListener() {
	      	           public void onClick(DialogInterface dialog, int id) {
	      	// Yes restarts through the game thread; no merely cancels the dialog.
	      	mGameThread.newGame();

	      	        	        	
	      	           }
	      	       })
	      	       .setNegativeButton(getResources().getString(R.string.ansno), new DialogInterface.OnClickListener() {
	      	           public void onClick(DialogInterface dialog, int id) {
	      	                dialog.cancel();
	      	           }
	      	       });
	      	AlertDialog alert = builder.create();
	      	alert.show();
	      	
	    return true;
	  }
	  case MENU_LEVEL_SELECT:{
		  // Goes through mStartHandler, so the selector opens after the menu callback has
		  // finished.
		  mStartHandler.sendEmptyMessage(0);
	   
	      return true;

	     }
	  case MENU_LEVEL_SKIP:{
		  
		     final SharedPreferences.Editor editor = mSharedPrefs.edit();
			    
			  // Skips used so far; the allowance is 30 plus one for each of three folders found on
			  // external storage.
			  int skipCount = mSharedPrefs.getInt(PREF_SKIP_COUNT_KEY, 0);
			  // one bonus skip for each of these other games found on the SD card
			  int BONUSSKIP=0;
			   // Only the parent folder is tested, so the folder alone is enough even without the
			   // data.xml file.
			   File sddata = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PuzzleMania/" + "data.xml");
				if (sddata.getParentFile().exists()) BONUSSKIP=BONUSSKIP+1;
				 File sddata1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TheWhip/" + "data.xml");
				 if (sddata1.getParentFile().exists()) BONUSSKIP=BONUSSKIP+1;
			
				 File sddata2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/1PopSmile/" + "data.xml");
				 if (sddata2.getParentFile().exists()) BONUSSKIP=BONUSSKIP+1;
				 // Example: two of the folders exist, giving 32; with skipCount 5 the prompt
				 // reports 27 skips left.
				 int numeroskip=30+BONUSSKIP;

			  
			  
			  // Once the count reaches the allowance, a toast replaces the prompt and the level
			  // stays unchanged.
			  if (skipCount < numeroskip){
			  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(getResources().getString(R.string.surechanceskip) + " " + (numeroskip-skipCount) + " " + getResources().getString(R.string.skipsleft))
		    	       .setPositiveButton(getResources().getString(R.string.ansyes), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	        	   // Stores the count read when the menu opened plus one, then moves
		    	        	   // to the next level.
		    	        	   editor.putInt(PREF_SKIP_COUNT_KEY,skipCount+1);
		   					editor.commit();
		    	        	   mGameThread.nextGame();
		    	        
		    	           }
		    	       })
		    	       .setNeutralButton(getResources().getString(R.string.ansno), new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int which) {
		    	        	   dialog.cancel();
		    	           }
		    	       });
		    	AlertDialog alert = builder.create();
		    	alert.show();   	
			  }
			  else Toast.makeText(ClassicActivity.this,getResources().getString(R.string.nomoreskips) , Toast.LENGTH_LONG).show();	  	  
	      
			  return true;

	     }
	  case MENU_SETTINGS:{
		  
		  // In this class setFullscreen runs only from onCreate, so a fullscreen change takes
		  // effect on the next create.
		  Intent settings = new Intent(this,SettingsActivity.class );
    	  startActivity(settings);
	      return true;
	     }
	  case MENU_MORE_APPS:{
          // Opens the more-apps list screen.
          Intent i = new Intent(this, MoreAppsListActivity.class);
          startActivity(i);
          return true;
         }
	  
	  }

	  // Unknown item ids fall through here so the framework keeps its default handling.
	  return false;
	}
	
	 public void setFullscreen() {
		  // Fullscreen is on unless the preference has been stored as false; each branch sets one
		  // flag and clears the opposite one.
		  final boolean fullscreen = mSharedPrefs.getBoolean(
		   "fullscreen", true);
		  if (fullscreen) {
		   getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		   getWindow().clearFlags(
		     WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		  
		  } else {
		   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		   getWindow().addFlags(
		     WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		  }
		  // Asks for a new layout pass so the game view adapts to the changed window size; the
		  // null check covers calls made before the view lookup.
		  if (mGameView != null) mGameView.requestLayout();

		 }

	 @Override
	 protected void onPause() {
	  // The game thread is paused before progress is saved, so the stored level index does not
	  // change mid-write.
	  super.onPause();

	  // To ensure we are not active when paused
	  mGameView.getThread().pause();

	  final SharedPreferences.Editor editor = mSharedPrefs.edit();

	  // Game type 0 writes the "level-classic" key and also raises the completed index; type 1
	  // writes only "level-acarde".
	  if (SpaceApplication.getGameType() == 0) {
	   editor.putInt("level-classic",
	     mGameThread.getCurrentLevelIndex());
	   // This commits through its own editor, separately from the commit at the end of onPause.
	   updateCompletedLevelsIndex(mGameThread.getCurrentLevelIndex());
	  }

	  if (SpaceApplication.getGameType() == 1) editor.putInt(
	    "level-acarde",
	    mGameThread.getCurrentLevelIndex());

	  // Writes the level keys for the current game type in one synchronous commit.
	  editor.commit();

	  
	 }

	 @Override
	 protected void onDestroy() {
		 
		 // Both destroy calls are wrapped because either ad object can be null when its setup
		 // branch did not create it.
		 try{
		 moPubView.destroy();
		 }
		 catch(Exception ont){}
		 try{
		 mopubinterstitial.destroy();
		 }
		 catch(Exception ont){}
		 
		  // After the framework teardown, the game view releases its resources.
		  super.onDestroy();

		  if (mGameView != null) mGameView.cleanUp();

		  // With these cleared, the handler's null check on mGameThread makes any late ad messages
		  // do nothing.
		  mGameView = null;
		  mGameThread = null;

		 }

	@Override
	 protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);

	  // The thread writes its state into the bundle that onCreate passes back to restoreState.
	  mGameThread.saveState(outState);
	 }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	 public void updateCompletedLevelsIndex( int levelIndex ) {
		  // Defaults to 1 and only ever rises: with a stored 12, level 9 leaves it at 12 and level
		  // 15 stores 15.
		  int oldIndex = mSharedPrefs.getInt( "classic-completed-leves",1 );
		  if ( levelIndex >= oldIndex ) {
		   final SharedPreferences.Editor editor = mSharedPrefs.edit();
		  
		   editor.putInt( "classic-completed-leves", levelIndex );
		   editor.commit();
		  }
		 }

	@Override
	protected Dialog onCreateDialog(int id) {
	  Dialog dialog = null;
	  // Id 100 is the level confirmation dialog; any other id goes to the default implementation.
	  if (id == 100) {
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The message shows the level 1-based, so index 0 appears as level 1.
	    builder.setMessage(getResources().getString(R.string.levelselected) + " " + (mConfirmLevel+1));
	    builder.setPositiveButton(getResources().getString(R.string.ansyes),
	      new DialogInterface.OnClickListener() {
	       public void onClick(final DialogInterface dialog, final int which) {
	        hideShowLevelSelector();
	        // The selector is hidden first, then the thread starts the chosen 0-based level.
	        mGameThread.startGame(mConfirmLevel);
	       }
	      });
	    builder.setNeutralButton(getResources().getString(R.string.ansno),
	      new DialogInterface.OnClickListener() {
	       public void onClick(final DialogInterface dialog, final int which) {
	        dialog.cancel();
	       }
	      });
	   
	   dialog = builder.create();
	  } else {
	   dialog = super.onCreateDialog(id);
	  }
	  return dialog;
	 }

	/**
	  * Override the onPrepareDialog method to update the message of the
	  * level confirmation dialog with the currently selected level.
	  */
	 @Override
	 protected void onPrepareDialog(final int id, final Dialog dialog) {
	  // onCreateDialog builds the dialog only once, so the message is refreshed here on every
	  // showing to match the current mConfirmLevel.
	  if (id == 100) {
	   ((AlertDialog) dialog).setMessage(getResources().getString(R.string.levelselected) + " " + (mConfirmLevel+1));
	  }
	 }
	 
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // While the selector is visible, Back only hides it and the event is consumed.
	  if (keyCode == KeyEvent.KEYCODE_BACK && mShowLevelSelector) {
	   hideShowLevelSelector();
	   return true;
	  }
	  return super.onKeyDown(keyCode, event);
	 } 
	 
		 public void showLevelSelector() {
			  // The selector is inflated and added to the window only on the first call.
			  if (mLevelSelector == null) {
			   mLevelSelector = (RelativeLayout) getLayoutInflater().inflate(
			     R.layout.level_selector, null);
			   addContentView(mLevelSelector, new ViewGroup.LayoutParams(
			     ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			  }
			  // Created lazily and kept; it supplies the level data for tiles that can be played.
			  if (mLevelManager == null) mLevelManager = new LevelManager(0);
			  
			  l1 = (LevelSelector) mLevelSelector.findViewById(R.id.l1);
			  l2 = (LevelSelector) mLevelSelector.findViewById(R.id.l2);
			  l3 = (LevelSelector) mLevelSelector.findViewById(R.id.l3);
			  l4 = (LevelSelector) mLevelSelector.findViewById(R.id.l4);
			  l5 = (LevelSelector) mLevelSelector.findViewById(R.id.l5);
			  l6 = (LevelSelector) mLevelSelector.findViewById(R.id.l6);
			  l7 = (LevelSelector) mLevelSelector.findViewById(R.id.l7);
			  l8 = (LevelSelector) mLevelSelector.findViewById(R.id.l8);
			  l9 = (LevelSelector) mLevelSelector.findViewById(R.id.l9);
			  l10 = (LevelSelector) mLevelSelector.findViewById(R.id.l10);
			  l11 = (LevelSelector) mLevelSelector.findViewById(R.id.l11);
			  l12 = (LevelSelector) mLevelSelector.findViewById(R.id.l12);
			  l13 = (LevelSelector) mLevelSelector.findViewById(R.id.l13);
			  l14 = (LevelSelector) mLevelSelector.findViewById(R.id.l14);
			  l15 = (LevelSelector) mLevelSelector.findViewById(R.id.l15);
			  l16 = (LevelSelector) mLevelSelector.findViewById(R.id.l16);
			  mLeftButton = (Button) mLevelSelector.findViewById(R.id.left_button);
			  mRightButton = (Button) mLevelSelector.findViewById(R.id.right_button);
			  // Becomes visible again after hideShowLevelSelector set it to GONE.
			  if (mLevelSelector != null) mLevelSelector.setVisibility(View.VISIBLE);
			  // Every opening starts on the first page.
			  setoffset(0);
			  mShowLevelSelector = true;
			 }

		 public void hideShowLevelSelector() {
			  mShowLevelSelector = false;
			  if (mLevelSelector != null) mLevelSelector.setVisibility(View.GONE);
			 }

		  public void setoffset(final int offset) {
			  // Sixteen levels per page: offset 2 gives mIndex 32, covering indices 32 to 47.
			  mIndex = offset * 16 + 0;
			  
			  // On page 0 the left button is only disabled; a listener set on an earlier page
			  // stays attached but cannot fire.
			  if (offset == 0) {
			   mLeftButton.setEnabled(false);
			  } else {
			   mLeftButton.setEnabled(true);
			   mLeftButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			     setoffset(offset - 1);
			    }
			   });
			  }
			  // Example: offset 74 gives 1184 + 16 = 1200, so the button stays enabled; offset 75
			  // gives 1216 >= 1214, so it is disabled and this is the last page.
			  if (mIndex + 16 >= 1214) {
			   mRightButton.setEnabled(false);
			  } else {
			   mRightButton.setEnabled(true);
			   mRightButton.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			     setoffset(offset + 1);
			    }
			   });
			  }
			  // The highest completed index, written by updateCompletedLevelsIndex; tiles above it
			  // are locked.
			  int startingLevel = mSharedPrefs.getInt( "classic-completed-leves", 1 );

			  // The old listener is cleared first so a locked or out-of-range tile cannot keep a
			  // click handler from an earlier page.
			  l1.setOnClickListener(null);
			  // Indices at or beyond 1214 get -1 instead of a level; on the last page, tiles 1214
			  // and 1215 fall here.
			  if (mIndex + 0 >= 1214) {
			   l1.setLevel(mIndex + 0, -1);
			  } else if (mIndex + 0 > startingLevel) {
			   // Indices above the completed index get -2; with the default of 1 on page 0, only
			   // indices 0 and 1 stay playable.
			   l1.setLevel(mIndex + 0, -2);
			  } else {
			   
			   // Playable tiles get their level from the level manager plus a listener that opens
			   // the confirmation dialog.
			   l1.setLevel(mIndex + 0, mLevelManager.getLevel(mIndex + 0));
			   l1.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     // mIndex is read when the click happens, and setoffset resets every listener on
			     // each page change, so the two stay in step.
			     mConfirmLevel = mIndex + 0;
			     showDialog(100);
			    }
			   });
			  }
			  // The same three-way rule repeats for each tile, with the tile's position on the
			  // page, from 0 to 15, added to mIndex.
			  l2.setOnClickListener(null);
			  if (mIndex + 1 >= 1214) {
			   l2.setLevel(mIndex + 1, -1);
			  } else if (mIndex + 1 > startingLevel) {
			   l2.setLevel(mIndex + 1, -2);
			  } else {
			   
			   l2.setLevel(mIndex + 1, mLevelManager.getLevel(mIndex + 1));
			   l2.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 1;
			     showDialog(100);
			    }
			   });
			  }

			  l3.setOnClickListener(null);
			  if (mIndex + 2 >= 1214) {
			   l3.setLevel(mIndex + 2, -1);
			  } else if (mIndex + 2 > startingLevel) {
			   l3.setLevel(mIndex + 2, -2);
			  } else {
			   l3.setLevel(mIndex + 2, mLevelManager.getLevel(mIndex + 2));
			   l3.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 2;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l4.setOnClickListener(null);
			  if (mIndex + 3 >= 1214) {
			   l4.setLevel(mIndex + 3, -1);
			  } else if (mIndex + 3 > startingLevel) {
			   l4.setLevel(mIndex + 3, -2);
			  } else {
			   l4.setLevel(mIndex + 3, mLevelManager.getLevel(mIndex + 3));
			   l4.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 3;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l5.setOnClickListener(null);
			  if (mIndex + 4 >= 1214) {
			   l5.setLevel(mIndex + 4, -1);
			  } else if (mIndex + 4 > startingLevel) {
			   l5.setLevel(mIndex + 4, -2);
			  } else {
			   l5.setLevel(mIndex + 4, mLevelManager.getLevel(mIndex + 4));
			   l5.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 4;
			     showDialog(100);
			    }
			   });
			  }

			  l6.setOnClickListener(null);
			  if (mIndex + 5 >= 1214) {
			   l6.setLevel(mIndex + 5, -1);
			  } else if (mIndex + 5 > startingLevel) {
			   l6.setLevel(mIndex + 5, -2);
			  } else {
			   l6.setLevel(mIndex + 5, mLevelManager.getLevel(mIndex + 5));
			   l6.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 5;
			     showDialog(100);
			    }
			   });
			  }

			  l7.setOnClickListener(null);
			  if (mIndex + 6 >= 1214) {
			   l7.setLevel(mIndex + 6, -1);
			  } else if (mIndex + 6 > startingLevel) {
			   l7.setLevel(mIndex + 6, -2);
			  } else {
			   l7.setLevel(mIndex + 6, mLevelManager.getLevel(mIndex + 6));
			   l7.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 6;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l8.setOnClickListener(null);
			  if (mIndex + 7 >= 1214) {
			   l8.setLevel(mIndex + 7, -1);
			  } else if (mIndex + 7 > startingLevel) {
			   l8.setLevel(mIndex + 7, -2);
			  } else {
			   l8.setLevel(mIndex + 7, mLevelManager.getLevel(mIndex + 7));
			   l8.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 7;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l9.setOnClickListener(null);
			  if (mIndex + 8 >= 1214) {
			   l9.setLevel(mIndex + 8, -1);
			  } else if (mIndex + 8 > startingLevel) {
			   l9.setLevel(mIndex + 8, -2);
			  } else {
			   l9.setLevel(mIndex + 8, mLevelManager.getLevel(mIndex + 8));
			   l9.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 8;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l10.setOnClickListener(null);
			  if (mIndex + 9 >= 1214) {
			   l10.setLevel(mIndex + 9, -1);
			  } else if (mIndex + 9 > startingLevel) {
			   l10.setLevel(mIndex + 9, -2);
			  } else {
			   l10.setLevel(mIndex + 9, mLevelManager.getLevel(mIndex + 9));
			   l10.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 9;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l11.setOnClickListener(null);
			  if (mIndex + 10 >= 1214) {
			   l11.setLevel(mIndex + 10, -1);
			  } else if (mIndex + 10 > startingLevel) {
			   l11.setLevel(mIndex + 10, -2);
			  } else {
			   l11.setLevel(mIndex + 10, mLevelManager.getLevel(mIndex+10));
			   l11.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 10;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l12.setOnClickListener(null);
			  if (mIndex + 11 >= 1214) {
			   l12.setLevel(mIndex + 11, -1);
			  } else if (mIndex + 11 > startingLevel) {
			   l12.setLevel(mIndex + 11, -2);
			  } else {
			   l12.setLevel(mIndex + 11, mLevelManager.getLevel(mIndex+11));
			   l12.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 11;
			     showDialog(100);
			    }
			   });
			  }

			  l13.setOnClickListener(null);
			  if (mIndex + 12 >= 1214) {
			   l13.setLevel(mIndex + 12, -1);
			  } else if (mIndex + 12 > startingLevel) {
			   l13.setLevel(mIndex + 12, -2);
			  } else {
			   l13.setLevel(mIndex + 12, mLevelManager.getLevel(mIndex+12));
			   l13.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 12;
			     showDialog(100);
			    }
			   });
			  }
			  
			  l14.setOnClickListener(null);
			  if (mIndex + 13 >= 1214) {
			   l14.setLevel(mIndex + 13, -1);
			  } else if (mIndex + 13 > startingLevel) {
			   l14.setLevel(mIndex + 13, -2);
			  } else {
			   l14.setLevel(mIndex + 13, mLevelManager.getLevel(mIndex+13));
			   l14.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 13;
			     showDialog(100);
			    }
			   });
			  }

			  l15.setOnClickListener(null);
			  if (mIndex + 14 >= 1214) {
			   l15.setLevel(mIndex + 14, -1);
			  } else if (mIndex + 14 > startingLevel) {
			   l15.setLevel(mIndex + 14, -2);
			  } else {
			   l15.setLevel(mIndex + 14, mLevelManager.getLevel(mIndex+14));
			   l15.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 14;
			     showDialog(100);
			    }
			   });
			  }

			  l16.setOnClickListener(null);
			  if (mIndex + 15 >= 1214) {
			   l16.setLevel(mIndex + 15, -1);
			  } else if (mIndex + 15 > startingLevel) {
			   l16.setLevel(mIndex + 15, -2);
			  } else {
			   l16.setLevel(mIndex + 15, mLevelManager.getLevel(mIndex+15));
			   l16.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			     mConfirmLevel = mIndex + 15;
			     showDialog(100);
			    }
			   });
			  }
			  // Redraws every tile so the new level values appear without waiting for another
			  // invalidation.
			  l1.invalidate();
			  l2.invalidate();
			  l3.invalidate();
			  l4.invalidate();
			  l5.invalidate();
			  l6.invalidate();
			  l7.invalidate();
			  l8.invalidate();
			  l9.invalidate();
			  l10.invalidate();
			  l11.invalidate();
			  l12.invalidate();
			  l13.invalidate();
			  l14.invalidate();
			  l15.invalidate();
			  l16.invalidate();
			  // Found through the activity because the selector was added to the window; on page 0
			  // the label reads 1 to 16.
			  mLevelDes = (TextView)findViewById(R.id.level);
			  mLevelDes.setText(getResources().getString(R.string.leveltxt) + " " + (mIndex+1) + " - " + (mIndex+16));
			  
			 }
	 
	 @Override
	 protected void onStop() {
	  super.onStop();
	
	 }
	 @Override
	 protected void onStart() {
	  super.onStart();
	  
	 }
	 
	 // Rate dialog
	 private void showRateDialog() {
		 // Reads the default preferences again; the editor below is used by the rate button and by
		 // the use-count writes.
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		 SharedPreferences.Editor editor = settings.edit();
		 
		 // The store URI is the market prefix followed by this app's package name.
		 final String RATE_URI = MARKET_LINK + this.getPackageName();
		 
		 boolean rated = settings.getBoolean(RATED_PREF_KEY, false);
		 
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 alert.setIcon(android.R.drawable.btn_star);
		 alert.setTitle(getResources().getString(R.string.rateapp));
		 alert.setMessage(getResources().getString(R.string.ratedescr));
		
		 alert.setPositiveButton(getResources().getString(R.string.ratenow), new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int whichButton) {
		                 
		            	  // Setting the rated flag is the only thing that stops the dialog from
		            	  // appearing on later creates.
		            	  editor.putBoolean(RATED_PREF_KEY, true);
		            	  editor.commit();
		            	  
		            	  Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(RATE_URI));
		                  startActivity(marketIntent);
		              }
		 });
	 
		 alert.setNegativeButton(getResources().getString(R.string.ratelater), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			               dialog.cancel();
			            }
		 });
		 
		 // While not rated, the dialog is shown on each call.
		 if (!rated) {
			 int useCount = settings.getInt(RATED_APP_USE_COUNT_KEY, 0);
			 editor.putInt(RATED_APP_USE_COUNT_KEY, useCount + 1);
			 editor.commit();
			 
			 // The incremented use count is overwritten with 0 straight away, so the value stored
			 // after this call is always 0.
			 editor.putInt(RATED_APP_USE_COUNT_KEY, 0);
			 editor.commit();
		 		
			 alert.show();
		 }
		 		
	 }
	
	 /**
	  * Lasts 2000 ms with 500 ms ticks that do nothing; it is static and shared by every instance.
	  */
	 static final CountDownTimer TimerInterLock = new CountDownTimer(2000,500){

	     @Override
	     public void onTick(long millisUntilFinished) {
	     
	     }

	     @Override
	     public void onFinish() {
	   // Reopens the interstitial gate used by message 2.
	   ClassicActivity.limitatore=0;
	     }

	 };
	 
	 /**
	  * Gives access to the same handler that onCreate passes to the game view.
	  */
	 public Handler getHandler() {
		  return handler;
		 }

		 /**
		  * Handles the game view's messages: what 0 places the banner at the bottom, 1 at the top
		  * and 2 in the centre, and each may load or show the interstitial.
		  */
		 Handler handler = new Handler() {   
		       @Override
		       public void handleMessage(Message msg) {
		    	   
		    	   // The banner container is looked up on every message.
		    	   RelativeLayout adRelLayout = (RelativeLayout) findViewById(R.id.ads2);
		    	   
		    	   // Converts 400 dp to pixels with rounding: at density 2.0 this is 400 * 2 + 0.5
		    	   // = 800.5, cast to 800.
		    	   int px = (int) (400 * getResources().getDisplayMetrics().density + 0.5f);
		       	
		    	   switch ( msg.what )
		           {

		           case 0:
		        	   
		        	   // Messages that arrive after onDestroy has cleared mGameThread are ignored.
		        	   if (mGameThread != null) { 
		        	   // With no network the banner is hidden; otherwise it is placed and shown.
		        	   if (!Helper.isNetworkAvailable(ClassicActivity.this)) {

							 if (imbanner.getVisibility() != View.GONE) {
					    		  imbanner.setVisibility(View.GONE);
					  			  
					    	  }
		    	  
						  }

						  else {
							  adRelLayout.setGravity(Gravity.BOTTOM);
							  adRelLayout.setPadding(0, 0, 0, 0);
							  imbanner.setVisibility(View.VISIBLE);
						     
						  // Preloads the interstitial so message 1 or 2 can show it later.
						  if (mopubinterstitial != null) mopubinterstitial.load();
	 
						  }
		        	   
		        	   }
		              break;
		           // Message 1 moves the banner to the top without any network check and offers
		           // the interstitial on every call.
		           case 1:
		        	   if (mGameThread != null) {  
		        	   
		        	   imbanner.setVisibility(View.GONE);
					   adRelLayout.setGravity(Gravity.TOP);
					   adRelLayout.setPadding(0, 0, 0, 0);
					   imbanner.setVisibility(View.VISIBLE);
						  
						  
					   Random rand = new Random();
		 				
		 				int result = rand.nextInt(100);
		 				
		 				// nextInt(100) returns 0 to 99, so the comparison passes on every draw and
		 				// only the null check decides.
		 				if(result < 100 && mopubinterstitial != null) {
			 				  mopubinterstitial.show();
		 				}
		        	  
		        	   }
		
		              break;
		           // Message 2 centres the banner with the 400 dp top padding and shows an
		           // interstitial only through the limitatore gate.
		           case 2:
		        	   if (mGameThread != null) {   
		        	   
	 					  if (!Helper.isNetworkAvailable(ClassicActivity.this)) {
								 if (imbanner.getVisibility() != View.GONE) {
						    		  imbanner.setVisibility(View.GONE);
						  			  
						  }
		    	  
	  					  }
	 					 else {
	 						  adRelLayout.setGravity(Gravity.CENTER);
							  adRelLayout.setPadding(0, px, 0, 0);
							  imbanner.setVisibility(View.VISIBLE);
							  
							  // show an interstitial only once until the lock timer resets the counter
	 				           	if (limitatore < 1) {
	 		 					  Random rand = new Random();
	 		 				int result = rand.nextInt(100);
	 		 				if(result < 100 && mopubinterstitial != null) {
	 		 				mopubinterstitial.show();
	 		 				}
	 				           	  }
	 				           	  else if(limitatore==1){
	 				           		  // Worked through: the first message finds 0, shows the ad
	 				           		  // and leaves 1; the second finds 1 and starts the timer;
	 				           		  // later ones only increment until the timer resets the value
	 				           		  // to 0 two seconds after it started.
	 				           		  ClassicActivity.TimerInterLock.start();
	 				           	  }
	 				           	  limitatore=limitatore+1;
	 					  }
		        	   
		        	   }
		            
		              break;
		      
		           default:
		              break;
		           }   
		       }   
		 };  

	 @Override
	 public void onInterstitialLoaded(MoPubInterstitial interstitial) {
	 }

	 @Override
	 public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		 try{
		 // A failed load is retried at once; exceptions, including the case where the field is
		 // null, are swallowed.
		 mopubinterstitial.load();
		 }
		 catch(Exception ont){}
	 }

	 @Override
	 public void onInterstitialShown(MoPubInterstitial interstitial) {
		 // Loads the next interstitial as soon as one is shown, so one is ready for the following
		 // message.
		 mopubinterstitial.load();
	 }

	 @Override
	 public void onInterstitialClicked(MoPubInterstitial interstitial) {
	 }

	 @Override
	 public void onInterstitialDismissed(MoPubInterstitial interstitial) {
	 }

}
