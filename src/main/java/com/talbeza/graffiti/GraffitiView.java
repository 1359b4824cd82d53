/*
 * Draws and runs a handwriting input area for a soft keyboard. Finger strokes are inked onto an
 * offscreen bitmap and fed point by point to the shared GraffitiCore, and its recognized
 * characters go to the OnKeyboardActionListener when the finger lifts. drawInputArea repaints the
 * whole bitmap: banner or black background, guide marks, shift-state icon, frame and, in Japanese
 * input, three image buttons. onDraw only copies that bitmap to the screen. onSizeChanged must run
 * before drawing or inking, since it creates the bitmap and canvas and sets the recognizer's split
 * position. Touches do nothing except show the license dialog until the license is accepted.
 */
package com.talbeza.graffiti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talbeza.netad.Ad;
import com.talbeza.netad.AdListener;
import com.talbeza.netad.NetAdRestClient;

public class GraffitiView extends View implements AdListener {
	/**
	 * Bounds in pixels for the measured height of the input area; onMeasure clamps one third of
	 * the larger spec dimension into this range.
	 */
	private final int GRAFFITI_INPUT_AREA_HEIGHT_MAX	= 232;
	private final int GRAFFITI_INPUT_AREA_HEIGHT_MIN	= 160;
	private Context mContext;
	private GraffitiCore mGcore = null;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mStrokePath;
	private Paint mStrokePaint;
	/**
	 * Last point added to the stroke path; onMoveStroke measures movement from it and uses it as
	 * the curve control point.
	 */
	private float mX = 0;
	private float mY = 0;
	private boolean mPressing = false;
	private static final int STROKE_WIDTH		= 1;
	/**
	 * Minimum movement in pixels on either axis before a new curve segment is added; the
	 * constructor also uses it as the ink width.
	 */
	private static final float STROKE_TOLERANCE	= 4f;
	private int mW;
	private int mH;
	private GraffitiEula mGraffitiEula;

	private static final int BTN_HENKAN			= 0;
	private static final int BTN_NIHONGO			= 1;
	private static final int BTN_HELP				= 2;
	private static final int BTN_MAX				= 3;
	/**
	 * Indexed by the BTN_ constants; the buttons are only drawn and hit-tested in Japanese input.
	 */
	private GButton[] mGBtn;
	private GraffitiFakeKeyboard mGfk = null;
	private OnKeyboardActionListener mKeyboardActionListener = null;

	/** 広告表示領域 */
	private Rect mBannerArea = null;
	private NetAdRestClient mNetAdRestClient = null;
	private Bitmap mAdBitmap = null;
	private Bitmap mAdShiftStateBitmap = null;
	private Rect mAdBitmapRect = null;
	/**
	 * Region of the shift-state icon; it points at either the Japanese or the English rectangle,
	 * chosen in onWindowVisibilityChanged.
	 */
	private Rect mShiftStateArea = null;
	private Rect mShiftStateAreaJa = null;
	private Rect mShiftStateAreaEn = null;

	public interface OnKeyboardActionListener {
		/**
		 * キー押下時にリスナーが押されたキーを取得します.
		 * @param primaryCodes 押されたキー
		 */
		public void onKey(char[] primaryCodes);
	}

	/**
	 * 手書きキーボードのViewです.
	 * @param c アプリケーションコンテキスト
	 * @param gfk Javaコードから呼び出し元GraffitiFakeKeyboard
	 */
	public GraffitiView(Context c, GraffitiFakeKeyboard gfk) {
		super(c);
		mContext		= c;
		mGfk			= gfk;
		mGraffitiEula	= new GraffitiEula(c);

		mStrokePath	= new Path();
		mStrokePaint	= new Paint();
		mStrokePaint.setColor(Color.WHITE);
		mStrokePaint.setStrokeWidth(STROKE_TOLERANCE);
		mStrokePaint.setStyle(Paint.Style.STROKE);

		// The context must be the Graffiti instance, since its recognizer object is shared here;
		// the cast fails for any other context.
		mGcore		= ((Graffiti)c).mGcore;
		mGBtn		= new GButton[BTN_MAX];
		int henkanNormal[] = {R.drawable.im_henkan_btn_n};
		int henkanPressed[] = {R.drawable.im_henkan_btn_p};
		mGBtn[BTN_HENKAN] = new GButton(c, henkanNormal, henkanPressed);
		// Four image sets; drawInputArea picks the one shown with setImageNumber and the current
		// input mode.
		int nihongoNormal[] = {R.drawable.im_alphabet_btn_n, R.drawable.im_hiragana_btn_n,
				R.drawable.im_katakana_btn_n, R.drawable.im_katakana_han_btn_n};
		mGBtn[BTN_NIHONGO] = new GButton(c, nihongoNormal,
				new int[] {R.drawable.im_alphabet_btn_p, R.drawable.im_hiragana_btn_p,
				R.drawable.im_katakana_btn_p, R.drawable.im_katakana_han_btn_p});
		int helpNormal[] = {R.drawable.im_help_btn_n};
		int helpPressed[] = {R.drawable.im_help_btn_p};
		mGBtn[BTN_HELP]	= new GButton(c, helpNormal, helpPressed);

		// A 20x20 icon box placed just right of the button column, for the layout where the
		// buttons sit on the left; with a button 80 wide it spans x 95 to 115 and y 10 to 30.
		mShiftStateAreaJa = new Rect(mGBtn[BTN_HENKAN].getWidth() + 5 + 10,
				10,
				mGBtn[BTN_HENKAN].getWidth() + 25 + 10,
				30);
		mShiftStateAreaEn = new Rect(10, 10, 30, 30);
		mShiftStateArea   = mShiftStateAreaEn;
	}

	/**
	 * Draws two small filled triangles, one pointing down from the top edge and one pointing up
	 * from the bottom, at the same x that onSizeChanged passes as the recognizer's split position.
	 * With mW 480 in English input, x is 480 - 160 = 320; in Japanese right layout with a button
	 * 80 wide, it is 400 - 133 = 267.
	 */
	private void drawTriangleMarks(Canvas canvas, Paint paint, int y_offset, int left, int right) {
		int x_offset = 5;
		Path path = new Path();
		int x_center;
		if (mGfk.isJapaneseInput() == true &&
				mGfk.isJapaneseLeftlayout() == false) {
			x_center = (mW - mGBtn[BTN_HENKAN].getWidth()) -
					(mW - mGBtn[BTN_HENKAN].getWidth()) / 3;
		} else {
			x_center = mW - mW / 3;
		}
		path.moveTo(x_center,       y_offset + x_offset);
		path.lineTo(x_center + left,  x_offset + 0);
		path.lineTo(x_center + right, x_offset + 0);
		path.close();
		path.moveTo(x_center,       mH - y_offset - x_offset);
		path.lineTo(x_center + left,  mH - x_offset);
		path.lineTo(x_center + right, mH - x_offset);
		path.close();
		canvas.drawPath(path, paint);
	}


	/**
	 * Draws two dots near the bottom corners and lays "abc" along an arc at the lower left and
	 * "123" along an arc at the lower right. Each mark shifts inward past the button column on
	 * whichever side the Japanese layout puts it.
	 */
	private void drawABC123(Canvas canvas, Paint paint, int y_offset) {
		/* ROUND MARKS */
		if (mGfk.isJapaneseInput() == true) {
			/* JAPANESE */
			if (mGfk.isJapaneseLeftlayout() == true) {
				canvas.drawCircle(mGBtn[BTN_NIHONGO].getWidth()					+ 10	+ 5	+ 5,
						mH - 5 - y_offset	- 5, 3f, paint);
				canvas.drawCircle(mW	 - 5	- y_offset	- 5,
						mH - 5 - y_offset	- 5, 3f, paint);
			} else {
				canvas.drawCircle(y_offset		+ 5		+ 5,
						mH - 5	- y_offset	- 5, 3f, paint);
				canvas.drawCircle(mW	 - 5	- y_offset	- 5 - mGBtn[BTN_NIHONGO].getWidth()	- 5,
						mH - 5 - y_offset	- 5, 3f, paint);
			}
		} else {
			/* ENGLISH */
			canvas.drawCircle(y_offset		+ 5		+ 5,
					mH - 5 - y_offset	- 5, 3f, paint);
			canvas.drawCircle(mW	 - 5	- y_offset	- 5,
					mH - 5 - y_offset	- 5, 3f, paint);
		}
		/* ABC */
		String strABC = "abc";
		paint.setTextSize(16f);
		Path path_abc = new Path();
		if (mGfk.isJapaneseInput() == true) {
			/* JAPANESE */
			if (mGfk.isJapaneseLeftlayout() == true) {
				path_abc.addArc(
						new RectF(mGBtn[BTN_NIHONGO].getWidth() - 2,
								mH - 30	+ 10			- 5,
								mGBtn[BTN_NIHONGO].getWidth() + 5
								+ 20	+ 5 + 3,
								mH	+ 10				- 5), -90f, 180f);
			} else {
				path_abc.addArc(new RectF(-5,	mH - 30			+ 10	- 5,
						20			+ 5,
						mH				+ 10	- 5), -90f, 180f);
			}
		} else {
			/* ENGLISH */
			path_abc.addArc(new RectF(-5,	mH - 30			+ 10	- 5,
					20			+ 5,
					mH				+ 10	- 5), -90f, 180f);
		}
		canvas.drawTextOnPath(strABC, path_abc, 0f, 0f, paint);
		/* 123 */
		String str123 = "123";
		paint.setTextSize(16f);
		Path path123 = new Path();
		// The 123 arc only moves left for the Japanese right layout; in the left layout the
		// buttons leave the right corner free.
		if (mGfk.isJapaneseInput() == true &&
				mGfk.isJapaneseLeftlayout() == false) {
			/* JAPANESE */
			path123.addArc(new RectF(mW	- 20	- 5 - mGBtn[BTN_NIHONGO].getWidth() - 5, mH - 20	- 5,
					mW	+ 10	- 5 - mGBtn[BTN_NIHONGO].getWidth() - 5, mH + 10	- 5),
					170f, 180f);
		} else {
			/* ENGLISH */
			path123.addArc(new RectF(mW	- 20	- 5, mH - 20		- 5,
					mW			+ 10	- 5, mH + 10		- 5),
					170f, 180f);
		}
		canvas.drawTextOnPath(str123, path123, 0f, 0f, paint);
	}

	// 矢印のアイコン（シフト状態）
	private void drawShiftIcon(Canvas canvas, Paint paint) {
		// Outlines an upward arrow filling the box. The head spans the full width down to two
		// fifths of the height, and the stem spans the middle half down to the bottom. For the
		// 20x20 box at (10,10), the tip is at (20,10), the shoulders are at y 18 and the stem runs
		// from x 15 to 25.
		Path path = new Path();
		int x = mShiftStateArea.left;
		int y = mShiftStateArea.top;
		int w = mShiftStateArea.right  - mShiftStateArea.left;
		int h = mShiftStateArea.bottom - mShiftStateArea.top;

		path.moveTo(w / 2		+ x,	y);
		path.lineTo(w			+ x,	h * 2 / 5	+ y);
		path.lineTo(w * 3 / 4	+ x,	h * 2 / 5	+ y);
		path.lineTo(w * 3 / 4	+ x,	y + h);
		path.lineTo(w / 4		+ x,	y + h);
		path.lineTo(w / 4		+ x,	h * 2 / 5	+ y);
		path.lineTo(x,					h * 2 / 5	+ y);
		path.close();
		canvas.drawPath(path, paint);
	}

	// 矢印のアイコン（シフトロック状態）
	private void drawShiftLockIcon(Canvas canvas, Paint paint) {
		Path path = new Path();
		int x = mShiftStateArea.left;
		int y = mShiftStateArea.top;
		int w = mShiftStateArea.right  - mShiftStateArea.left;
		int h = mShiftStateArea.bottom - mShiftStateArea.top;

		path.moveTo(w / 2		+ x,	y);
		path.lineTo(w			+ x,	h * 2 / 5	+ y);
		path.lineTo(w * 3 / 4	+ x,	h * 2 / 5	+ y);
		path.lineTo(w * 3 / 4 + x,	h * 3 / 5	+ y);
		path.lineTo(w / 4		+ x,	h * 3 / 5	+ y);
		path.lineTo(w / 4		+ x,	h * 2 / 5	+ y);
		path.lineTo(x,					h * 2 / 5	+ y);
		path.close();
		// A second closed shape adds a bar across the bottom fifth, under the shortened arrow.
		path.moveTo(w * 3 / 4	+ x,	h * 4 / 5	+ y);
		path.lineTo(w * 3 / 4	+ x,	y + h);
		path.lineTo(w / 4		+ x,	y + h);
		path.lineTo(w / 4		+ x,	h * 4 / 5	+ y);
		path.close();
		canvas.drawPath(path, paint);
	}

	// 丸（句読点状態）
	private void drawPunctuationIcon(Canvas canvas, Paint paint) {
		int x = (mShiftStateArea.left + mShiftStateArea.right) / 2;
		int y = (mShiftStateArea.top  + mShiftStateArea.bottom) / 2;
		// The radius is half the box width, so the circle fills the 20x20 box.
		int r = (mShiftStateArea.right - mShiftStateArea.left) / 2;
		canvas.drawCircle(x, y, r, paint);
	}

	// 斜線（拡張状態）
	private void drawExtendIcon(Canvas canvas, Paint paint) {
		int x = mShiftStateArea.left;
		int y = mShiftStateArea.top;
		int w = mShiftStateArea.right  - mShiftStateArea.left;
		int h = mShiftStateArea.bottom - mShiftStateArea.top;
		// The caller's paint is reused by later drawing, so its stroke width is put back after the
		// thicker slash.
		float defaultStrokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(3);
		canvas.drawLine(x, y, x + w, y + h, paint);
		paint.setStrokeWidth(defaultStrokeWidth);
	}

	private void removeShiftIcon(Canvas canvas, Paint paint) {
		// Without a banner the box is painted black. With one, the saved banner pixels for this
		// box are copied back, so the icon vanishes and the ad shows through. The color is reset
		// to white because later drawing reuses the paint.
		if (mAdShiftStateBitmap == null) {
			paint.setColor(Color.BLACK);
			canvas.drawRect(mShiftStateArea, paint);
			paint.setColor(Color.WHITE);
		} else {
			int x = mShiftStateArea.left;
			int y = mShiftStateArea.top;
			canvas.drawBitmap(mAdShiftStateBitmap, x, y, null);
		}
	}

	private void drawShiftState(Canvas canvas, Paint paint) {
		// Nothing is drawn when no recognizer is attached.
		if (mGcore == null) {
			return;
		}
		// MODE_NUMERIC and any unlisted mode fall to default and clear the icon, the same as
		// MODE_NORMAL.
		switch (mGcore.getMode()) {
		case GraffitiCore.MODE_NORMAL:
			removeShiftIcon(canvas, paint);
			break;
		case GraffitiCore.MODE_SHIFT:
			drawShiftIcon(canvas, paint);
			break;
		case GraffitiCore.MODE_CAPS_LOCK:
			drawShiftLockIcon(canvas, paint);
			break;
		case GraffitiCore.MODE_PUNCTUATION:
			drawPunctuationIcon(canvas, paint);
			break;
		case GraffitiCore.MODE_EXTENDED:
			drawExtendIcon(canvas, paint);
			break;
		default:
			removeShiftIcon(canvas, paint);
			break;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			// Each time the window becomes visible, a new ad client is created and run on its own
			// thread; it reports back through mHandler and this listener.
			mNetAdRestClient = new NetAdRestClient(getContext(), mHandler, this);
			(new Thread(mNetAdRestClient)).start();
		}
		// Only the Japanese left layout, where the buttons take the left side, uses the shifted
		// icon box.
		if (mGfk.isJapaneseInput() == true) {
			if (mGfk.isJapaneseLeftlayout() == true) {
				mShiftStateArea = mShiftStateAreaJa;
			} else {
				mShiftStateArea = mShiftStateAreaEn;
			}
		} else {
			mShiftStateArea = mShiftStateAreaEn;
		}
		// Before the first onSizeChanged the canvas is null, and this redraw does nothing.
		drawInputArea(mCanvas);
	}

	@Override
	public void onFailedToReceiveRefreshedAd() {
	}

	/**
	 * Crops the icon box out of the source bitmap and returns null for a null source. It is called
	 * on the view's own bitmap right after the banner is painted, so the copy holds banner pixels.
	 */
	private Bitmap copyShiftStateArea(Bitmap srcBitmap) {
		if (srcBitmap == null) {
			return null;
		}
		int x      = mShiftStateArea.left;
		int y      = mShiftStateArea.top;
		int width  = mShiftStateArea.width();
		int height = mShiftStateArea.height();
		return Bitmap.createBitmap(srcBitmap, x, y, width, height);
	}

	@Override
	public void onReceiveRefreshedAd(Ad ad) {
		// Only banner ads with a bitmap are used, and only once the offscreen canvas exists; any
		// other result is ignored.
		if (ad != null && ad.mAdType == Ad.AdType.BANNER && mCanvas != null && ad.mBitmap != null) {
			mAdBitmap = ad.mBitmap;
			int width  = mAdBitmap.getWidth();
			int height = mAdBitmap.getHeight();
			// Source rectangle covering the whole ad image, which drawBitmap scales into the
			// banner area.
			mAdBitmapRect = new Rect(0, 0, width, height);
			// The shift-area pixels of the banner as drawn are saved so removeShiftIcon can repaint
			// the banner there instead of black.
			mCanvas.drawBitmap(mAdBitmap, mAdBitmapRect, mBannerArea, null);
			mAdShiftStateBitmap = copyShiftStateArea(mBitmap);
			// Redraws over the banner so the marks, frame and icon sit on top, then requests
			// onDraw to copy the bitmap out.
			drawInputArea(mCanvas);
			invalidate();
		}
	}

	@Override
	public void onFinishRefreshedAd(Ad ad) {
	}

	/**
	 * Repaints the entire offscreen bitmap from scratch, which also erases ink from earlier
	 * strokes. The background goes first, then the marks, shift icon and frame. A null canvas, as
	 * before sizing, makes this a no-op.
	 */
	private void drawInputArea(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		/* 描画エリア初期化 */
		if (mAdBitmap != null) {
			canvas.drawBitmap(mAdBitmap, mAdBitmapRect, mBannerArea, null);
		} else {
			canvas.drawColor(Color.BLACK);
		}
		int y_offset = 15, left = -7, right = 7, x_offset = 3;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(16f);
		/* 三角印描画 */
		drawTriangleMarks(canvas, paint, y_offset, left, right);
		/* 丸印、ABC、123描画 */
		drawABC123(canvas, paint, x_offset);
		/* シフトアイコン描画 */
		drawShiftState(canvas, paint);

		// In Japanese input the frame stops at the button column, whose x is w. It is 5 in left
		// layout and mW minus the button width minus 5 in right layout.
		if (mGfk.isJapaneseInput() == true) {
			paint.setStyle(Paint.Style.STROKE);
			int w;
			if (mGfk.isJapaneseLeftlayout() == true) {
				int margin_left = 5;
				int margin_right = 5;
				w = 5;
				canvas.drawRoundRect(
						new RectF(mGBtn[BTN_HENKAN].getWidth() + 5 + margin_left, w,
								mW	- margin_right,				mH	- w)
						, 10, 10, paint);
			} else {
				int margin_left = 5;
				int margin_right = 5;
				w = mW - mGBtn[BTN_HENKAN].getWidth() - 5;
				canvas.drawRoundRect(
						new RectF(margin_left,			5,
								w	- margin_right,	mH	- 5)
						, 10, 10, paint);
			}
			/* 変換 */
			mGBtn[BTN_HENKAN].setPosition(w, 16);
			mGBtn[BTN_HENKAN].draw(canvas);
			/* 日本語 */
			mGBtn[BTN_NIHONGO].setPosition(w, mH / 2 - mGBtn[BTN_NIHONGO].getHeight() / 2);
			// The button image follows the current input mode, so toggling the mode changes its
			// face on the next redraw.
			mGBtn[BTN_NIHONGO].setImageNumber(mGfk.getInputMode());
			mGBtn[BTN_NIHONGO].draw(canvas);
			/* ヘルプ */
			mGBtn[BTN_HELP].setPosition(w, mH - mGBtn[BTN_HELP].getHeight() - 16);
			mGBtn[BTN_HELP].draw(canvas);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			int margin_left = 5;
			int margin_right = 5;
			int w = 5;
			canvas.drawRoundRect(
					new RectF(margin_left,		w,
							mW	- margin_right,	mH	- w)
					, 10, 10, paint);
		}
	}

	/**
	 * Shows the first help page in a dialog. The dialog window takes this view's window token and
	 * the attached-dialog type, so it can be shown from the keyboard's window.
	 */
	private void popupHelpView() {
		HelpView helpView = new HelpView(mContext);
		helpView.setImageResource(R.drawable.help11205);
		helpView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setView(helpView);
		alertDialogBuilder.setTitle("Graffiti");
		// Done needs no action of its own; an AlertDialog button click closes the dialog.
		alertDialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.token = getWindowToken();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		dialogWindow.setAttributes(params);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.show();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero sizes are ignored, so the bitmap, canvas and split position keep their previous
		// values.
		if (w == 0 || h == 0) {
			return;
		}
		mW = w;
		mH = h;
		mBitmap	= Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		short split_pos;
		// The split position matches the triangle marks' x in drawTriangleMarks, so the recognizer
		// divides the area where the user sees the marks.
		if (mGfk.isJapaneseInput() == true &&
				mGfk.isJapaneseLeftlayout() == false) {
			split_pos = (short) ((mW - mGBtn[BTN_HENKAN].getWidth()) -
				(mW - mGBtn[BTN_HENKAN].getWidth()) / 3);
		} else {
			split_pos = (short) (mW - mW / 3);
		}
		mGcore.setSplitPos(split_pos);
		// The canvas must exist before drawInputArea runs; the stroke and ad code also draw into
		// it.
		mCanvas	= new Canvas(mBitmap);
		drawInputArea(mCanvas);
		// Destination for banner images: the whole view.
		mBannerArea = new Rect(0, 0, mW, mH);
	}

	/**
	 * Begins a new stroke path at the touch point.
	 */
	private void onStartStroke(float x, float y) {
		mPressing = true;
		mStrokePath.reset();
		mStrokePath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void onMoveStroke(float x, float y) {
		if (mPressing == false) {
			/* 初期に、初点を取り逃した動作補完 */
			onStartStroke(x, y);
		} else {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Points closer than 4 px on both axes are skipped. Each accepted point adds a
			// quadratic curve that uses the previous point as its control and ends at the
			// midpoint. From (0,0), a move to (3,3) is dropped, while a move to (5,0) curves to
			// (2.5,0). The whole path is redrawn into the bitmap each time.
			if (dx >= STROKE_TOLERANCE || dy >= STROKE_TOLERANCE) {
				mStrokePath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
				mCanvas.drawPath(mStrokePath, mStrokePaint);
			}
		}
	}

	/**
	 * Clears the path for the next stroke; ink already drawn stays on the bitmap until
	 * drawInputArea repaints it.
	 */
	private void onEndStroke() {
		mPressing = false;
		mStrokePath.lineTo(mX, mY);
		mStrokePath.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until the license is accepted, every event is consumed and only ACTION_DOWN opens the
		// dialog, so nothing reaches the buttons or the recognizer.
		if (mGraffitiEula.get() == false) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mGraffitiEula.show(true,  this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK押下時は同意済み保存
								(new GraffitiEula(mContext)).set(true);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// NG押下時は以降アクションなし
							}
						});
				break;
			}
			return true;
		}

		// Buttons get the event first. PRESSED and RELEASED redraw the area; RELEASED also runs
		// the button's action. PRESSED, PRESSING and RELEASED all stop the event before it becomes
		// stroke input.
		if (mGfk.isJapaneseInput() == true) {
			for (int i = 0; i < BTN_MAX; i++) {
				int state = mGBtn[i].getState(event);

				if (state == GButton.PRESSED) {
					drawInputArea(mCanvas);
					invalidate();
					return true;
				} else if (state == GButton.RELEASED) {
					if (i == BTN_HENKAN) {
						// The conversion button sends a space.
						char[] code = { ' ' };
						mKeyboardActionListener.onKey(code);
					} else if (i == BTN_NIHONGO) {
						// The mode button toggles the input mode and sends one char of value zero.
						char[] code = new char[1];
						mGfk.toggleInputMode();
						mKeyboardActionListener.onKey(code);
					} else if (i == BTN_HELP) {
						popupHelpView();
					}
					drawInputArea(mCanvas);
					invalidate();
					return true;
				} else if (state == GButton.PRESSING) {
					return true;
				}
			}
		}
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts a stroke drops the banner and its saved icon pixels, so the area
			// turns black again until another ad arrives.
			if (mAdBitmap != null) {
				mAdBitmap.recycle();
				mAdBitmap = null;
				mAdShiftStateBitmap.recycle();
				mAdShiftStateBitmap = null;
				drawInputArea(mCanvas);
				invalidate();
			}
			// Recognizer state is cleared for each stroke, and every point from DOWN through UP is
			// stored as integers.
			mGcore.reset();
			mGcore.storePoint((int)event.getX(), (int)event.getY());
			onStartStroke(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			mGcore.storePoint((int)event.getX(), (int)event.getY());
			onMoveStroke(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			mGcore.storePoint((int)event.getX(), (int)event.getY());
			onEndStroke();
			// A finger released above the view's top edge opens help instead of being recognized.
			if (event.getY() < 0) {
				drawInputArea(mCanvas);
				popupHelpView();
				break;
			}
			// Null means nothing was recognized and no key is sent; either way, the redraw after
			// it clears the ink.
			char[] code = mGcore.process();
			if (code != null) {
				mKeyboardActionListener.onKey(code);
			}
			drawInputArea(mCanvas);
			break;
		}
		// Every path that reaches here ends with a redraw request and consumes the event.
		invalidate();
		return true;
	}

	@Override protected void onDraw(Canvas canvas) {
		// Only copies the offscreen bitmap; all real drawing happens in drawInputArea and the
		// stroke code.
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one third of the larger spec dimension, clamped to 160..232; width 480 and
		// height 800 give 266, which is clamped to 232. If the spec height is below the result,
		// the view takes a third of the spec height instead; width 480 and height 150 give 160,
		// then 150 / 3 = 50.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int areaHeight = 0;
		if (width > height) {
			areaHeight = width;
		} else {
			areaHeight = height;
		}
		areaHeight = areaHeight / 3;
		if (areaHeight < GRAFFITI_INPUT_AREA_HEIGHT_MIN) {
			areaHeight = GRAFFITI_INPUT_AREA_HEIGHT_MIN;
		} else if (areaHeight > GRAFFITI_INPUT_AREA_HEIGHT_MAX) {
			areaHeight = GRAFFITI_INPUT_AREA_HEIGHT_MAX;
		}
		Log.d("Graffiti", "height = " + areaHeight);

		// heightMeasureSpecの高さが算出した高さより小さい場合は、その1/3にする
		if (MeasureSpec.getSize(heightMeasureSpec) < areaHeight) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec) / 3);
		} else {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), areaHeight);
		}
	}

	/** Registers a callback to be invoked when a key is entered. */
	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mKeyboardActionListener = listener;
	}

	public void resetMode() {
		// The repaint runs even with no recognizer, and it is a no-op before sizing.
		if (mGcore != null) {
			// MODE_NORMAL clears the shift icon on the next redraw.
			mGcore.setMode(GraffitiCore.MODE_NORMAL);
		}
		drawInputArea(mCanvas);
	}

	public void closing() {
	}

	/** NetAdの取得過程から利用するHandler */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before the first ad client exists are ignored; later ones go to
			// the newest client.
			if (mNetAdRestClient != null) {
				mNetAdRestClient.handleMessage(msg);
			}
		}
	};
}
