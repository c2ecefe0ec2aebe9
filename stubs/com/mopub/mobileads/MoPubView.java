/*
 * loadAd is empty here, whereas MoPub's loadAd requests an ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for MoPub's banner view. No ad is fetched: it is a plain coloured block, so the
 * place the banner takes shows.
 */
public class MoPubView extends View {

	public MoPubView(Context context) {
		this(context, null);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0, 120, 90));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}
