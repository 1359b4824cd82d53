/*
 * Stores license consent as a boolean in the private shared-preferences file "CommonPref" under
 * the key "GRAFFITI_EULA2". It also shows the license text in a scrollable, non-cancelable
 * AlertDialog. get caches a read value in the eula field, while set writes only to preferences.
 * show builds a new dialog on every call and keeps it so that dismiss can close it. Callers pass
 * the agree and disagree listeners, which decide what each button does.
 */
package com.talbeza.graffiti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;

/**
 * EULAの表示とON/OFF状態のチェックを行いダイアログを起動する<br>
 * 仮想鍵盤表示のクラスにも利用される
 */
public class GraffitiEula {
	/** コンテキスト */
	private Context mContext = null;
	/** Graffiti用の共有プリファレンス対象 */
	private final int mMode = Context.MODE_PRIVATE;
	/** Graffiti用の共有プリファレンス名 */
	private final String mName = "CommonPref";
	/** Graffiti用の共有プリファレンスキー名 */
	private final String mKey = "GRAFFITI_EULA2";
	/** 設定アラートダイアログ */
	private AlertDialog mAlertDialog = null;
	/** EULAの同意(true)/不同意(false) */
	private boolean eula = false;
	
	/**
	 * コンストラクタ
	 * @param c コンテキスト
	 */
	public GraffitiEula(Context c){
		// The context is used for preferences, assets and the dialog. With a null context, get and
		// set return false.
		mContext = c;
	}

	/**
     * EULA on/off状態を取得する
     * @retval true ON状態<br>false OFF状態
     */
    public boolean get(){
    	// Once eula is true, preferences are not read again. A false value is re-read on every
    	// call, so a set(true) made through another instance is seen on the next get.
    	boolean result = false;
    	if(eula){
    		result = true;
    	}else{
    		if(mContext == null){
    			// コンテキスト不正
    		}else{
    			try{
	        		// プリファレンスの取得
	        		SharedPreferences pref = mContext.getSharedPreferences(mName, mMode);
	        		// 状態管理
	        		eula = pref.getBoolean(mKey, false);
	        		result = eula;
    			}catch(Exception e){
    				// 例外発生
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * EULA on/off状態を設定する
     * @param f EULA on/off状態設定
     * @retval true OK<br>false NG
     */
    public boolean set(boolean f){
    	// result becomes true whenever no exception occurs. The boolean returned by commit is not
    	// checked. The cached eula field of this instance is left unchanged.
    	boolean result = false;
    	if(mContext == null){
			// コンテキスト不正
		}else{
			try{
	    		// プリファレンスの取得
	    		SharedPreferences pref = mContext.getSharedPreferences(mName, mMode);
	    		// プリファレンスのEditorオブジェクト取得
	    		SharedPreferences.Editor editor = pref.edit();
	    		// 設定プリファレンスに要求をセット
	    		editor.putBoolean(mKey, f);
	    		// 最新のプリファレンスに更新する
	    		editor.commit();
	    		
	    		// 設定成功
	    		result = true;
			}catch(Exception e){
				// 例外発生
			}
		}
    	return result;
    }
	
	//-------------------------------------------------------------------
	// ファイル入力
	//-------------------------------------------------------------------
    /**
     * アセットフォルダからファイルを読み込む
     * @param filename 読み込み対処ファイル名
     * @return ファイルのデータ
     */
    private String loadFileFromAssets(String filename) {
        // Reads the asset the same way as the about screen. On any exception the result is an
        // empty string, so the dialog shows no text.
        AssetManager as = mContext.getResources().getAssets();
        InputStream is;
        String text;
        int length;
        
        text = "";
        try{
            is = as.open(filename);
            length = is.available();
            byte [] buf = new byte[length];
            is.read(buf);
            is.close();
            text = new String(buf);
        } catch (Exception e) {
            // nop
        }
        
        return text;
    }
    
    /**
     * ライセンス画面の表示
     * @param dialogOnDialog 他のウィンドウ上に表示する場合true
     * @param view 親ウィンドウのトークン取得元View
     * @param agree_listener 同意リスナ
     * @param disagree_listener 不同意リスナ
     */
    public void show(
    		boolean dialogOnDialog, View view, 
    		DialogInterface.OnClickListener agree_listener, 
    		DialogInterface.OnClickListener disagree_listener
    	) {
		// レイアウト設定
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The ScrollView wraps the text layout so that a long license scrolls inside the dialog.
		ScrollView scroller = new ScrollView(mContext);
		scroller.addView(
			linearLayout, 
			new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
		);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(3, 3, 3, 3);
		
		// EULA表示
		TextView tv = new TextView(mContext);
        tv.setTextSize(16);
        tv.setText(loadFileFromAssets("data/eula_graffiti_rev_01.txt"));
        linearLayout.addView(tv, lp);
	
		// EULAダイアログ生成
		AlertDialog.Builder alertDialogBuilder = new 
		AlertDialog.Builder(mContext);
		alertDialogBuilder.setView(scroller);
		alertDialogBuilder.setTitle("End User License Agreement");
        alertDialogBuilder.setPositiveButton("I agree", agree_listener);
        // AlertDialog buttons dismiss the dialog after calling their listener. A null listener
        // only dismisses it.
        alertDialogBuilder.setNegativeButton("I do not agree", disagree_listener);
        // back keyのキャンセル割り当て禁止
        alertDialogBuilder.setCancelable(false);
        // formed AlertDialog
		mAlertDialog = alertDialogBuilder.create();
		// to display
		if(dialogOnDialog && view!=null ) {
			// This runs only when dialogOnDialog is true and a view is given. The dialog window
			// takes the view's window token and type TYPE_APPLICATION_ATTACHED_DIALOG, so it is
			// attached over the window holding that view. FLAG_ALT_FOCUSABLE_IM changes how the
			// window interacts with the input method.
			Window window = mAlertDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.token = view.getWindowToken();
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(layoutParams);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		// Every call replaces mAlertDialog, so dismiss reaches only the most recently shown
		// dialog.
		mAlertDialog.show();
    }
    
    /**
     * ライセンス画面の非表示
     */
    public boolean dismiss() {
    	boolean result = false;
    	// Returns false only when show was never called. mAlertDialog is not cleared after
    	// dismissing, so later calls still return true.
    	if(mAlertDialog == null){
    		// 未表示
    	}else{
    		mAlertDialog.dismiss();
    		
    		result = true;
    	}
    	return result;
    }
}
