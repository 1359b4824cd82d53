package com.talbeza.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 連動キー用ボタンクラス
 */
class GButton {
	/**
	 * ボタンの状態
	 */
	public static final int NONE = 0;
	/**
	 * ボタンの状態
	 */
	public static final int PRESSED = 1;
	/**
	 * ボタンの状態
	 */
	public static final int PRESSING = 2;
	/**
	 * ボタンの状態
	 */
	public static final int RELEASED = 3;
	/**
	 * ボタンの状態
	 */
	private boolean mPressing = false;
	
	/**
	 * Normal and pressed image sets, indexed in parallel by mCurrent; setImageNumber keeps the
	 * index valid in both.
	 */
	private Bitmap[] mBmpN = null;
	private Bitmap[] mBmpP = null;
	/**
	 * ボタンのX座標
	 */
	private int mX = 0;
	/**
	 * ボタンのY座標
	 */
	private int mY = 0;
	/**
	 * ボタンの幅
	 */
	private int mW = 0;
	/**
	 * ボタンの高さ
	 */
	private int mH = 0;
	/**
	 * 現在利用中のリソース
	 */
	private int mCurrent = 0;
	/**
	 * ボタン画像をロードする
	 * @param c アプリケーションコンテキスト
	 * @param id リソースID
	 */
	private Bitmap[] loadBitmapFiles(Context c, int[] id) {
		// One decoded bitmap per resource ID, in the same order as id. An empty id array gives an
		// empty array.
		Bitmap[] bitmaps = new Bitmap[id.length];
		for(int i=0; i<id.length; i++){
			bitmaps[i] = BitmapFactory.decodeResource(c.getResources(), id[i]);
		}
		return bitmaps;
	}
	
	/**
	 * コンストラクタ
	 * @param c アプリケーションコンテキスト
	 * @param idN NORMALのリソースID
	 * @param idP PRESSEDのリソースID
	 */
	public GButton(Context c, int[] idN, int[] idP) {
		// リソースのロード
		mBmpN = loadBitmapFiles(c, idN);
		mBmpP = loadBitmapFiles(c, idP);
	
		// ボタンの幅と高さを設定
		mW = mBmpN[0].getWidth();
		// The size comes from the first normal image only, so idN must hold at least one ID.
		mH = mBmpN[0].getHeight();
	}
	
	/**
	 * ボタン画像設定(セット内有効インデックス)
	 * @param num 設定する画像のリソースインデックス
	 * @return true 設定成功<br>false 設定失敗
	 */
	public boolean setImageNumber(int num) {
		boolean result = false;
		// numが有効範囲か判断
		if(num>=0 && num<mBmpN.length){
			// The index must exist in both sets because draw switches between them by mPressing.
			// On failure mCurrent is left unchanged.
			if(num>=0 && num<mBmpP.length){
				mCurrent = num;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * ボタンのX位置取得
	 * @return ボタンのX座標
	 */
	public int getPositionX() {
		return mX;
	}

	/**
	 * ボタンのY位置取得
	 * @return ボタンのY座標
	 */
	public int getPositionY() {
		return mY;
	}
	
	/**
	 * ボタンの幅取得
	 * @return ボタンの幅
	 */
	public int getWidth() {
		return mW;
	}

	/**
	 * ボタンの高さ取得
	 * @return ボタンの高さ
	 */
	public int getHeight() {
		return mH;
	}
	
	/**
	 * 指定位置にボタンを配置
	 * @param x 配置先X座標
	 * @param y 配置先y座標
	 */
	public void setPosition(int x, int y) {
		mX = x;
		mY = y;
	}

	/**
	 * ボタン描画
	 * @param canvas Canvasクラスインスタンス
	 * @return true 実行成功<br>false 実行失敗
	 */
	public boolean draw(Canvas canvas) {
		boolean result = false;
		if(canvas == null){
			return result;
		}
		// The pressed image stays shown from a hit ACTION_DOWN until the next ACTION_UP.
		canvas.drawBitmap((mPressing)? mBmpP[mCurrent] : mBmpN[mCurrent], mX, mY, null);
		
		result = true;
		return result;
	}
	
	/**
	 * MotionEventからボタンの状態取得
	 * @param ev MotionEventクラスインスタンス
	 * @return ボタンの状態<br>
	 *  NONE ... ボタンへのタッチ状態なし<br>
	 *  PRESSED ... ボタンタッチ動作開始<br>
	 *  PRESSING ... ボタンタッチ中<br>
	 *  RELEASED ... ボタンタッチ動作終了
	 */
	public int getState(MotionEvent ev) {
		int result = NONE;
		if( !mPressing ){
			// Only an ACTION_DOWN inside the visible image starts a press. The hit box uses the
			// current normal image size, not mW and mH.
			if(ev.getAction() == MotionEvent.ACTION_DOWN){
				// 現在見えているボタンの長方形領域算出
				Rect rect = new Rect(mX, mY, 
					mX + mBmpN[mCurrent].getWidth(),
					mY + mBmpN[mCurrent].getHeight()
				);
				// 座標を整数値で取得
				int x = (int)ev.getX();
				int y = (int)ev.getY();
				if( rect.contains(x, y) ){
					// 領域内にタッチされている状態にする
					mPressing = true;
					result = PRESSED;
				}
			}
		}else{
			// Once pressed, the position is not checked again. Any non-UP event reports PRESSING,
			// and ACTION_UP reports RELEASED even outside the button.
			if(ev.getAction() == MotionEvent.ACTION_UP){
				// タッチ終了状態にする
				mPressing = false;
				result = RELEASED;
			}else{
				result = PRESSING;
			}
		}
		return result;
	}
}
