package com.inmobi.monetization;

/** Stand-in for InMobi's interstitial ad: the activities only hold a reference to one, never made. */
public class IMInterstitial {
}
