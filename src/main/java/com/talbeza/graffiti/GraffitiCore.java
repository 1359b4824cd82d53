package com.talbeza.graffiti;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 文字認識エンジンJNIインターフェース<br>
 * 利用手順<br>
 * ↓初期化処理(コンストラクタ)<br>
 * new GraffitiCore(Context c)<br>
 * ↓入力モード設定<br>
 * GraffitiCore.setMode(int inputMode)<br>
 * ↓筆記イベントループ<br>
 * 繰り返し<br>↓筆記開始時に実行<br>
 *  GraffitiCore.reset()<br>
 *  ↓筆記中の座標情報は筆記連動で実行<br>
 *  GraffitiCore.storePoint(int x, int y)<br>
 *  ↓筆記完了時、認識結果獲得<br>
 *  GraffitiCore.process()<br>
 * 以上<br>
 * ↓認識エンジン解放<br>
 * GraffitiCore.finalize()<br>
 */
public class GraffitiCore {
	/**
	 * ライブライリのロード(一度のみ)
	 */
	static{
		// Runs once when the class is loaded, before any native method can be called. A missing
		// library throws an error on first use of the class.
		System.loadLibrary("Graffiti");
	}

	//-------------------------------------------------------------------
	// 変数
	//-------------------------------------------------------------------
	/**
	 * INPUT MODE_NORMAL
	 */
	public static final int MODE_NORMAL = 0;
	/**
	 * INPUT MODE_SHIFT
	 */
	public static final int MODE_SHIFT  = 1;
	/**
	 * INPUT MODE_CAPS_LOCK
	 */
	public static final int MODE_CAPS_LOCK = 2;
	/**
	 * INPUT MODE_PUNCTUATION
	 */
	public static final int MODE_PUNCTUATION = 3;
	/**
	 * INPUT MODE_NUMERIC
	 */
	public static final int MODE_NUMERIC = 4;
	/**
	 * INPUT MODE_EXTENDED
	 */
	public static final int MODE_EXTENDED = 5;
	/**
	 * 平仮名
	 */
	public static final int MODE_HIRAGANA = 6;
	/**
	 * 片仮名
	 */
	public static final int MODE_KATAKANA = 7;
	
	//-------------------------------------------------------------------
	// ファイル入力
	//-------------------------------------------------------------------
	/**
	 * 指定したファイルをバイト配列データとしてメモリ内にロードする
	 * @param c アプリケーションコンテキスト
	 * @param filename ロード対象のファイル名
	 * @return バイト配列データ
	 */
	private byte[] loadFileToMemory(Context c, String filename) {
		// Reads a whole asset into a byte array sized by available().
		AssetManager       as  = c.getResources().getAssets();
		InputStream        is  = null;
        byte buf[] = null;
        int  file_size = 0;
        
		// アセットからエンジン設定ファイルをロード
		try{
			// ファイル読み込み
			is = as.open(filename);
			// ファイルサイズ取得
			file_size = is.available();
			// 読み込み先メモリ領域の確保
			buf = new byte[file_size];
			// ファイルからのメモリ領域に読み込み
			is.read(buf);
			// ファイルクローズ
			is.close();
		} catch(IOException e){
			// 何もしない
		}
		// リトルエンディアン指定のバッファにコピーする
		ByteBuffer byteBuf = ByteBuffer.allocate(file_size);
		byteBuf.order(ByteOrder.LITTLE_ENDIAN);
		// The buffer holds exactly file_size bytes, so buf must have that length. array() returns
		// the backing array with the bytes in file order.
		byteBuf.put(buf);
		return byteBuf.array();
	}
	
	/**
	 * 文字認識処理初期化
	 * ファイルパスは assets/data 内<br>
	 * Data.atpl.2710.bin<br>
	 * GrfP3TDLE32.dic<br>
	 * @param c アプリケーションコンテキスト
	 */
	public GraffitiCore(Context c) {

		// ファイルをロードしてメモリ上にコピー
		byte[] template_dat   = loadFileToMemory(c, "data/Data.atpl.2710.bin");
		// Both files must be in memory before the engine init, which takes the template and
		// dictionary as byte arrays.
		byte[] dictionary_dat = loadFileToMemory(c, "data/GrfP3TDLE32.dic");
		
		// 文字認識エンジン初期化
        boolean b = alp_stroke_init(template_dat, dictionary_dat);
        // The init result is only logged; the constructor does not throw when it is false.
        Log.i("Graffiti", "alp_stroke_init is "+b);
	}

	/**
	 * デストラクタ
	 */
	@Override
	protected void finalize(){
		// Runs only when the garbage collector finalizes this object, so the caller does not
		// control when the engine is released.
		alp_stroke_fini();
	}
	
	/**
	 * 現在点座標に基づく文字認識実行(座標情報設定はstorePoint())
	 * @return 認識結果の文字列
	 */
	public char[] process(){
		// Recognizes the points stored with storePoint since the last reset().
		return alp_stroke_process();
	}
	
	/**
	 * 文字認識処理を事前条件にリセットする
	 * @return true 処理成功、false 処理失敗
	 */
	public boolean reset(){
		// Call at the start of each stroke so points from earlier strokes are not included.
		return alp_stroke_reset();	
	}
	
	//-------------------------------------------------------------------
	// Graffitiの設定項目
	//-------------------------------------------------------------------
	/**
	 * 文字認識モード取得
	 * @return モード値
	 */
	public int getMode(){
		return alp_stroke_get_mode();
	}

	/**
	 * 入力文字モード設定
	 * @param inputMode 設定文字入力モード
	 *  [MODE_NORMAL, MODE_SHIFT, MODE_PUNCTUATION, MODE_NUMERIC, MODE_EXTENDED]
	 * @return true 処理成功、false 処理失敗
	 */
	public boolean setMode(int inputMode){
		return alp_stroke_set_mode(inputMode);
	}
	
	/**
	 * 新しい座標点値の追加
	 * @param x 新しいX座標
	 * @param y 新しいY座標
	 * @return true 処理成功、false 処理失敗
	 */
	public boolean storePoint(int x, int y){
		return alp_stroke_store_point(x, y);
	}

	/**
	 * 文字分割位置の取得
	 * @return 分割位置
	 */
	public short getSplitPos(){
		return alp_stroke_get_split_pos();
	}
	
	/**
	 * 文字分割位置の設定
	 * @param splitPos 分割位置
	 * @return true 処理成功、false 処理失敗
	 */
	public boolean setSplitPos(short splitPos){
		return alp_stroke_set_split_pos(splitPos);
	}
    
	//-------------------------------------------------------------------
	// native メソッド
	//-------------------------------------------------------------------
    private native boolean  alp_stroke_init(byte[] templateDat, byte[] dictionaryDat);
    /**
     * These names and signatures must match the symbols the Graffiti library exports for this
     * package and class. Renaming either breaks linking.
     */
    private native char  [] alp_stroke_process();
    private native boolean  alp_stroke_fini();
    private native boolean  alp_stroke_reset();
    private native int      alp_stroke_get_mode();
    private native boolean  alp_stroke_set_mode(int mode);
    private native boolean  alp_stroke_store_point(int x, int y);
    private native short    alp_stroke_get_split_pos();
    private native boolean  alp_stroke_set_split_pos(short splitPos);
}
