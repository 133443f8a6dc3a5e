/*
 * Stand-in for the AdMob SDK's banner: there is no ad network here, so loading an ad shows a
 * plain placeholder banner naming the request's keywords.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.rgb(255, 214, 0));
		setTextColor(Color.BLACK);
		setText("Ad: " + request.keywords);
	}
}
