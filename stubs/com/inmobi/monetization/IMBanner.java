/*
 * Here the listener is dropped, whereas InMobi's banner calls it back.
 */
package com.inmobi.monetization;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for InMobi's banner view. No ad is fetched: it is a plain coloured block, so the
 * place the banner takes shows, and its listener is never called back.
 */
public class IMBanner extends View {

	public IMBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(120, 60, 0));
	}

	public void setIMBannerListener(IMBannerListener listener) {
	}
}
