package com.talbeza.netad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/*
 * Banner ad view (320×48)
 * 
 */
class NetAdBannerAdView extends View {
	private final Rect mBannerArea = new Rect(0, 0, NetAd.AD_WIDTH, NetAd.AD_HEIGHT);
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private String mUrl;
	private Bitmap mBitmapBg;
	private Canvas mCanvasBg;
	private int mBackgroundColor;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Bitmap mBitmapBanner;

	public NetAdBannerAdView(Context context, Ad ad) {
		super(context);

		// set member variables
		mContext = context;
		mBackgroundColor = ad.mBackgroundColor;
		mUrl = ad.mUrl;

		// The internal banner bitmap is always 320×48. drawBanner scales the source image to fill
		// it.
		mBitmap = Bitmap.createBitmap(NetAd.AD_WIDTH, NetAd.AD_HEIGHT, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mBitmapBanner = ad.mBitmap;

		// clearing banner background
		mCanvas.drawColor(mBackgroundColor);
		drawBanner();
	}

	/**
	 * Draws the banner bitmap horizontally centered onto the background
	 * bitmap, then draws the background bitmap onto the canvas.
	 * 
	 * @param canvas Canvas to draw on.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// This centers the banner horizontally. For a 480-pixel-wide view, x = 240 - 160 = 80. A
		// narrower view gives a negative x, which clips both sides.
		int x = mWidth / 2 - NetAd.AD_WIDTH / 2;
		// This relies on onSizeChanged having created mBitmapBg and mCanvasBg before the first
		// draw.
		mCanvasBg.drawBitmap(mBitmap, x, 0, null);
		canvas.drawBitmap(mBitmapBg, 0, 0, null);
	}

	/**
	 * Sets entire banner length as touch area. Touch position does not matter.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// The URL opens on the initial touch-down, not on release. Returning true consumes every
		// event.
		case MotionEvent.ACTION_DOWN:
			if (mUrl == null) {
				break;
			}
			Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Recreates the black background bitmap for the new size of the view.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		mWidth = width;
		mHeight = height;
		mBitmapBg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvasBg = new Canvas(mBitmapBg);
		// The area outside the banner is filled opaque black.
		mCanvasBg.drawColor(Color.BLACK);
	}

	/**
	 * Scales the banner image into the banner area of the internal bitmap.
	 */
	private void drawBanner() {
		if (mBitmapBanner != null) {
			int width = mBitmapBanner.getWidth();
			int height = mBitmapBanner.getHeight();
			Rect region = new Rect(0, 0, width, height);
			mCanvas.drawBitmap(mBitmapBanner, region, mBannerArea, null);
		}
	}
}
