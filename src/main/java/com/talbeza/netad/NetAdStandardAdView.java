/*
 * A View that renders one ad into a fixed-size banner bitmap once, then on each draw copies it
 * horizontally centered onto a black bitmap the size of the view, and opens the ad's URL on touch.
 * The constructor paints the background color, two text lines each cut to 38 characters, and the
 * icon scaled into a 36-pixel square. onSizeChanged creates the view-sized bitmap that onDraw
 * writes into, so onDraw depends on a size change having come first.
 */
package com.talbeza.netad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * Adフォームを可視化するための、Viewクラス。
 */
class NetAdStandardAdView extends View{

	private final int MAX_LETTERS = 38;	// 見出しに配置できるの最大英数桁数

	/**
	 * From (6,6) to (42,42), a 36-pixel square; drawIcon scales any icon into it.
	 */
	private final Rect mIconArea = new Rect(6, 6, 42, 42);

	private int mWidth;
	private int mHeight;
	/**
	 * View-sized backing bitmap; null until onSizeChanged runs.
	 */
	private Bitmap mBitmapBg;
	private Canvas mCanvasBg;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Context mContext;
	private int mBackgroundColor;
	private Bitmap mBitmapIcon;
	private String mUrl;
	private String mLine1;
	private String mLine2;

	public NetAdStandardAdView(Context context, Ad ad) {
		super (context);

		mContext = context;
		mBackgroundColor = ad.mBackgroundColor;
		mUrl = ad.mUrl;
		mLine1 = copyLineText(ad.mLine1);
		mLine2 = copyLineText(ad.mLine2);

		// バナーを描画する領域全体分のBitmap画像を生成
		mBitmap = Bitmap.createBitmap(NetAd.AD_WIDTH, NetAd.AD_HEIGHT, Bitmap.Config.ARGB_8888);
		// 作成したBitmapに描画するためCanvasを生成
		mCanvas = new Canvas(mBitmap);

		// May be null when the image download failed; drawIcon then draws nothing.
		mBitmapIcon = ad.mBitmap;
		// バナーの背景色を描画
		mCanvas.drawColor(mBackgroundColor);
		// バナー上に指定したテキスト文字列を描画
		drawTexts();
		drawIcon();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// バナーイメージBitmapを画面中央になるよう配置
		int x = mWidth / 2 - NetAd.AD_WIDTH / 2;
		// For a 480-wide view and a 320-wide banner, x = 240 - 160 = 80; a view narrower than the
		// banner gives a negative x and crops both sides.
		mCanvasBg.drawBitmap(mBitmap, x, 0, null);
		// 画面部分のBitmapをViewのCanvasに描画
		canvas.drawBitmap(mBitmapBg, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN opens the URL, and returning true for every event keeps the whole
		// gesture here; with a null URL a tap does nothing.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mUrl != null) {
				Uri uri = Uri.parse(mUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each size change replaces the backing bitmap with a fresh black one, so the banner is
		// redrawn at the new center.
		mWidth = w;
		mHeight = h;
		// 画面部分を描画する領域全体分のBitmap画像を生成
		mBitmapBg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		// 作成したBitmapに描画するためCanvasを生成
		mCanvasBg = new Canvas(mBitmapBg);
		// 全体の背景色を黒色で描画
		mCanvasBg.drawColor(Color.BLACK);
	}

	private void drawTexts(){
		Paint p = new Paint();

		// 描画パラメータを設定することで各テキストの表示色を適宜変更
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setTextSize(14);

		// 以下、各テキストの描画
		Paint.FontMetrics fm = p.getFontMetrics();
		// Ascent is negative, so this puts the top of line 1 near y = 7. Both lines start at x =
		// 49, just right of the icon area ending at 42.
		// A missing line is left blank.
		if (mLine1 != null) {
			mCanvas.drawText(mLine1, 49, 7 - fm.ascent, p);
		}
		if (mLine2 != null) {
			mCanvas.drawText(mLine2, 49, 41, p);
		}
	}

	private void drawIcon() {
		if (mBitmapIcon != null) {
			int w = mBitmapIcon.getWidth();
			int h = mBitmapIcon.getHeight();
			Rect src = new Rect(0, 0, w, h);
			// The source rectangle covers the whole icon, so it is scaled rather than cropped,
			// without keeping its aspect ratio: a 72x48 icon becomes 36x36.
			mCanvas.drawBitmap(mBitmapIcon, src, mIconArea, null);
		}
	}

	/**
	 * A 50-character string keeps its first 38 characters, a shorter one is returned whole, and
	 * null stays null, so drawTexts skips that line.
	 */
	private String copyLineText(String src) {
		if (src == null) {
			return null;
		}

		int len = src.length();
		if (len > MAX_LETTERS) {
			len = MAX_LETTERS;
		}

		return src.substring(0, len);
	}

}
