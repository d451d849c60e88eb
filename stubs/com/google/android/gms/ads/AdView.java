package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for AdMob's banner view: a plain "Ad" strip where the banner would be; it loads and
 * reports nothing.
 */
public class AdView extends TextView {
	/** The ad unit id only matters to a real banner. */
	public AdView(final Context context, final String adUnitId) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 221, 87));
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Destroys the ad: the view leaves its parent. */
	public void c() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
