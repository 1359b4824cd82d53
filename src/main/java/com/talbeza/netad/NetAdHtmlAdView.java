package com.talbeza.netad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * HTML ad view: shows the page at the ad's URL.
 */
class NetAdHtmlAdView extends WebView {
	private Context mContext;
	private String mUrl;

	public NetAdHtmlAdView(Context context, Ad ad) {
		super(context);
		mContext = context;
		mUrl = ad.mUrl;
		setBackgroundColor(ad.mBackgroundColor);
		loadUrl(mUrl);
	}

	/**
	 * Opens the ad's URL on the initial touch-down, as the other ad views do.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mUrl != null) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
		}
		return true;
	}
}
