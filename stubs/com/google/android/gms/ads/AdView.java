// Stand-in for the ad service's banner view, which is not served: a plain grey 320x50 dp
// placeholder that loads no ads and calls no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec), resolveSize((int) (50 * density), heightMeasureSpec));
	}

	public void setAdListener(AdListener listener) {}

	public void loadAd(AdRequest request) {}

	public void resume() {}

	public void pause() {}

	public void destroy() {}
}
