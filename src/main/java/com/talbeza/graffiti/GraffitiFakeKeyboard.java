package com.talbeza.graffiti;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import jp.co.omronsoft.openwnn.InputViewManager;
import jp.co.omronsoft.openwnn.OpenWnn;
import jp.co.omronsoft.openwnn.OpenWnnEvent;

/**
 * Input view manager for OpenWnn. It hosts a GraffitiView and turns the view's recognized
 * characters into OpenWnn events.
 */
public class GraffitiFakeKeyboard implements InputViewManager, GraffitiView.OnKeyboardActionListener {
    private OpenWnn mWnn;
	
	/**
	 * 状態:ハードウェアキーボード非表示
	 */
	private boolean mHardKeyboardHidden = true;

	/**
	 * 入力鍵盤表示(false)、非表示(true)
	 */
    private boolean mHideGraffiti = true;
	/**
	 * 文字認識インターフェースクラス
	 */
	private GraffitiView mGraffitiView = null;
	/**
	 * 設定:自動大文字変更
	 */
	private boolean mEnableAutoCaps = true;
	/**
	 * 設定:日本語入力使用
	 */
	private boolean mEnableJapaneseInput = false;
	/**
	 * 状態:大文字モード
	 */
	private boolean mShiftOn = false;
	/**
     * ボタン通知アイコン
     */
    private int mIcon = R.drawable.immodeic_half_alphabet;
    /**
     * 入力モード
     */
    private int mMode = 2;
    /**
     * 設定:日本語入力モード種別(英字、ひらがな、カタカナ)
     */
	private int mInputMode = INPUT_MODE_ALPHABET;

	/** The mode of soft keyboard: Japanese full-width alphabet */
	public static final int INPUT_MODE_ALPHABET = 0;

	/** The mode of soft keyboard: Hiragana */
	public static final int INPUT_MODE_HIRAGANA = 1;

	/** The mode of soft keyboard: Katakana */
	public static final int INPUT_MODE_KATAKANA = 2;

	/** The mode of soft keyboard: Half-width katakana */
	public static final int INPUT_MODE_HANKAKU_KATAKANA = 3;
	
	/** The number of input mode */
	public static final int INPUT_MODE_MAX = 4;

    /** 日本語鍵盤の配置状態(true:左配置、false:右配置) */
    private boolean mJapaneseLeftLayout = true;
	
	//Japanese keyboard
	/** The type of soft keyboard: Full-width alphabet */  
    public static final int KEYMODE_JA_FULL_ALPHABET = 1;   
	/** The type of soft keyboard: Full-width Hiragana */  
    public static final int KEYMODE_JA_FULL_HIRAGANA = 0;  
	/** The type of soft keyboard: Half-width alphabet */  
    public static final int KEYMODE_JA_HALF_ALPHABET = 4;         

	// Japanese hardware keyboard mode 
	/** Hardware key layout mode: Shift off and Alt off */ 
	public static final int HARD_KEYMODE_SHIFT_OFF_ALT_OFF = 2;
	/** Hardware key layout mode: Shift on and Alt off */
	public static final int HARD_KEYMODE_SHIFT_ON_ALT_OFF = 3;
	/** Hardware key layout mode: Shift off and Alt on */ 
	public static final int HARD_KEYMODE_SHIFT_OFF_ALT_ON = 4;          
	/** Hardware key layout mode: Shift on and Alt on */ 
	public static final int HARD_KEYMODE_SHIFT_ON_ALT_ON = 5;           
	/** Hardware key layout mode: Shift lock and Alt off */ 
	public static final int HARD_KEYMODE_SHIFT_LOCK_ALT_OFF = 6;  
	/** Hardware key layout mode: Shift lock and Alt on */ 
	public static final int HARD_KEYMODE_SHIFT_LOCK_ALT_ON = 7;           
	/** Hardware key layout mode: Shift lock and Alt lock */ 
	public static final int HARD_KEYMODE_SHIFT_LOCK_ALT_LOCK = 8;          
	/** Hardware key layout mode: Shift off and Alt lock */ 
	public static final int HARD_KEYMODE_SHIFT_OFF_ALT_LOCK = 9;
	/** Hardware key layout mode: Shift on and Alt lock */
	public static final int HARD_KEYMODE_SHIFT_ON_ALT_LOCK = 10;
	// --------------------------------------------------------------------------
	// コンストラクタ等
	// --------------------------------------------------------------------------
	@Override
	public View initView(OpenWnn parent, int width, int height) {
		// 設定アクティビティの設定に従い、自Viewの非表示、または再構築
		mWnn = parent;
        View view = null;
		// No view is returned when the hide setting is on and the hardware keyboard is shown.
		// Otherwise a new GraffitiView is built on every call.
		if(mHideGraffiti && !mHardKeyboardHidden){
	        // 表示しない
		}else{
			// mWnn must be set before this, because the new view and the mode event both use it.
			resetCurrentKeyboard();
			
			// 入力モードを通知
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, mMode));
			
			// Add the soft keyboard view
			view = mGraffitiView;
		}
		return view;
	}

	@Override
	public View getCurrentView() {
        // Null until initView has built a view.
        return mGraffitiView;
	}

	@Override
	public void onUpdateState(OpenWnn parent) {
	}
	
	/**
	 * 入力されたエディターの情報を基に、シフトキー設定
	 */
	private void setShiftByEditorInfo() {
		/**
		 * 大文字変更設定チェック
		 */
		if(mEnableAutoCaps){
			//  現時点の大文字状態を設定
			mShiftOn = getShiftKeyState(mWnn.getCurrentInputEditorInfo());
		}
	}
	
    /**
     * Get shift key of current state
     * @param attr Attribute of Editor
     * @return true:Shift key ON<br>false:Shift key OFF
     */
    protected boolean getShiftKeyState(EditorInfo attr) {
        boolean shift = false;
        InputConnection current = mWnn.getCurrentInputConnection();
        if (current != null) {
            // Any nonzero caps mode turns shift on. With no input connection, shift stays off.
            // attr must not be null.
            int caps = current.getCursorCapsMode(attr.inputType);
            shift = (caps != 0);
        }
        return shift;
    }
    
	/**
	 * 日本語入力モード取得
	 * @return 日本語入力モード
	 */
	public int getInputMode() {
        return mInputMode;
    }

	/**
	 * 日本語入力モードの切換
	 */
    public void toggleInputMode() {
        // Cycles 0, 1, 2, 3 and back to 0. INPUT_MODE_MAX must stay one above the last mode.
        if ((mInputMode + 1) == INPUT_MODE_MAX) {
            mInputMode = 0;
        } else {
            mInputMode++;
        }
    }
	
	// --------------------------------------------------------------------------
	// 設定変更
	// --------------------------------------------------------------------------
	/**
	 * 設定情報の読み込みと利用先への配布
	 * @param pref SharedPreferencesクラスインスタンス
	 */
	@Override
	public void setPreferences(SharedPreferences pref) {
        mHideGraffiti = pref.getBoolean("hide_keyboard", true);
        mEnableAutoCaps = pref.getBoolean("auto_caps", true);
        
        mEnableJapaneseInput = pref.getBoolean("japanese_input", false);
        if (!mEnableJapaneseInput) {
            // With Japanese input off, the mode is reset to alphabet so that a later '\0' switch
            // selects the alphabet mode value.
            mInputMode = INPUT_MODE_ALPHABET;
        }

    	// Any value other than "left", including an unknown one, selects the right layout.
    	mJapaneseLeftLayout = 
    		pref.getString("japanese_input_layout", "left").equals("left");
	}
	
	/**
	 * 設定情報の読み込みと利用先への配布
	 * @param pref SharedPreferencesクラスインスタンス
	 * @param editor EditorInfoクラスインスタンス
	 */
	@Override
	public void setPreferences(SharedPreferences pref, EditorInfo editor) {
        // Relies on initView having already set mWnn.
        setPreferences(pref);
        // 日本語入力がOffの場合、英字入力モード固定
        if (!mEnableJapaneseInput) {
            // This is the same value the '\0' switch uses for INPUT_MODE_ALPHABET.
            mMode = 2;
        }
        // 入力モードを通知
        mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, mMode));
        // エディター情報からシフト状態を設定
        setShiftByEditorInfo();
	}
	
	public boolean isJapaneseLeftlayout() {
		return mJapaneseLeftLayout;
	}

	public boolean isJapaneseInput() {
		return mEnableJapaneseInput;
	}

	@Override
	public void closing() {
		// 仮想キーボードの終了処理
		if(mGraffitiView!=null) {
			mGraffitiView.closing();
		}
	}

	public void changeKeyboardType(int action) {
		// NOP
	}

	public void updateIndicator(int action) {
		// NOP
	}

	public void setHardKeyboardHidden(boolean b) {
		mHardKeyboardHidden = b;
	}

	public View getKeyboardView() {
		return mGraffitiView;
	}

	public void resetCurrentKeyboard() {
        // Each call replaces the old view and registers this object as the new view's listener.
		mGraffitiView = new GraffitiView(mWnn, this);
        mGraffitiView.setOnKeyboardActionListener(this);
	}

	/**
	 * The action is ignored; the status icon is always mIcon.
	 */
	public void changeKeyMode(int action) {
		/**
		 * Notification アイコンの表示
		 */
        mWnn.showStatusIcon(mIcon);
	}
	
	/**
     * ボタン通知アイコン取得
     * @return iconid
     */
    public int getIconId() {
        return mIcon;
    }
    
    /**
     * commitText
     */
    private void commitText() {
        // onKey sends this before every mode switch, so text entered under the old mode is
        // committed first.
        mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.COMMIT_COMPOSING_TEXT));
    }
    
    // --------------------------------------------------------------------------
    // OnKeyboardActionListener
    // --------------------------------------------------------------------------
	@Override
	public void onKey(char[] charCodes) {
        // Chars are handled in order, and the shift state is read again from the editor after
        // every one.
        if(charCodes == null){
    	    return;
        }
        
        for(char key : charCodes){
            // Special codes are handled first. Any other char is sent as text unless it falls in
            // 0x00 to 0x1F or 0x7F to 0xA0. For example, 0x0D is dropped, while '\n' is mapped to
            // Enter above.
            switch (key) {
            /***** 特殊コード *****/
            // 切替
            case '\0':
                // The commit happens before the new mode is chosen from mInputMode.
                commitText();
                if(mInputMode == INPUT_MODE_ALPHABET) {
                	mMode = 2;
                } else if (mInputMode == INPUT_MODE_HIRAGANA) {
                    mMode = 0;
                } else if (mInputMode == INPUT_MODE_KATAKANA) {
                    mMode = 101;
                } else { // INPUT_MODE_HANKAKU_KATAKANA
                    mMode = 102;
                }
                mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, mMode));
            	break;
            // バックスペース
            case '\b':
            	// Editing keys are sent as ACTION_DOWN events only.
            	mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
            	break;
            // タブ送り
            case '\t':
            	mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB)));
            	break;
            // 復帰キー
            case '\n':
            	mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
            	break;
            // カーソルを左に
            case 28:
            	mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
            	break;
            // カーソルを右に
            case 29:
            	mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
            	break;
            // メニュー
            case 262:
            	mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
            	break;
            /***** 上記以外 *****/
            default:
            	// 大文字固定の場合、大文字に変更
                if(mShiftOn){
                    // Shift is used up by the first ordinary char, even one that is not a letter.
                    if(Character.isLetter(key)){
                        key = Character.toUpperCase(key);
                    }
                    // 1度きりの大文字固定解除 
                    mShiftOn = false;
                }
                
                /**
                 * 制御コード以外の文字だけを処理する
                 */
                if( 
                    !((key >= 0 && key <= 0x1F) ||   // control code
                      (key >= 0x7f && key <= 0xa0))  // control + latin1 supplement
                ){
                    // 文字を送信
                    mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_CHAR, key));
                }
                break;
            }
            // shift key
            setShiftByEditorInfo();
        }
	}
}
