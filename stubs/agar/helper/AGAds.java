/*
 * Returns the fixed setup string, new MoPub objects, or the banner found in the ads2 layout. The
 * init and listener hooks are empty, and ad unit ids are built from adtype alone.
 */
package agar.helper;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * Stand-in for the AGAds ad helper library. It does no network work; it hands out the stand-in
 * ad objects under its setup, "mixinmop" (MoPub interstitial, InMobi banner) unless a test sets
 * "mopub" or "inmobi".
 */
public class AGAds {

	public static String setup = "mixinmop";

	public static String AGADSsetup(Context context) {
		return setup;
	}

	public static void APPBRAINinizializza(Activity activity) {
	}

	/** A new interstitial; the activity is its listener where it is one. */
	public static MoPubInterstitial MOPUBhelper(MoPubInterstitial interstitial, Boolean tablet, Activity activity) {
		MoPubInterstitial result = new MoPubInterstitial(activity, adsplitgetcode("INTERSTITIAL", false));
		if (activity instanceof MoPubInterstitial.InterstitialAdListener) {
			result.setInterstitialAdListener((MoPubInterstitial.InterstitialAdListener) activity);
		}
		return result;
	}

	public static MoPubView MOPUBhelper2(MoPubView view, Boolean tablet, Activity activity) {
		return new MoPubView(activity);
	}

	/** The banner laid out in the activity's ads2 layout, the same one on each call. */
	public static IMBanner INMOBIottienibanner(IMBanner banner, Activity activity) {
		int ads = activity.getResources().getIdentifier("ads2", "id", activity.getPackageName());
		return (IMBanner) ((ViewGroup) activity.findViewById(ads)).getChildAt(0);
	}

	public static void INMOBIADSlisteners(IMBanner banner, IMInterstitial interstitial, Activity activity) {
	}

	public static String adsplitgetcode(String adtype, boolean tablet) {
		return "YOUR_" + adtype + "_AD_UNIT_ID";
	}
}
