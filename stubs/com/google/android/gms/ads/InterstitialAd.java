package com.google.android.gms.ads;

/** Stand-in for Google's interstitial ad: the activities only hold a reference to one, never made. */
public class InterstitialAd {
}
