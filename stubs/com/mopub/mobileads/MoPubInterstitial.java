/*
 * Here load does nothing and show always returns false, unlike MoPub's, which loads ads and shows
 * them.
 */
package com.mopub.mobileads;

import android.app.Activity;

/**
 * Stand-in for MoPub's interstitial ad. No ad service is reached here: nothing is fetched or
 * shown, and the listener is never called back, so a caller's retry on failure never runs.
 */
public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
	}

	public void load() {
	}

	public boolean show() {
		return false;
	}

	public void destroy() {
	}
}
