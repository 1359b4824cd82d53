/*
 * Runs the handwriting input method as an OpenWnn service. Either constructor installs a
 * GraffitiFakeKeyboard as its input view manager. onCreate builds the GraffitiCore recogniser
 * before any input view exists. onCreateInputView tells the keyboard whether a hardware keyboard
 * is hidden before delegating. onStartInputView then resets the key mode to 0.
 */
package com.talbeza.graffiti;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import jp.co.omronsoft.openwnn.OpenWnn;

/**
 * 手書き入力メソッドサービス<br>
 * 入力ビューはGraffitiFakeKeyboardが管理する
 */
public class Graffiti extends OpenWnn {
	/** 実行中のインスタンス */
	private static Graffiti mSelf = null;
	/** 文字認識エンジン(GraffitiViewが参照する) */
	GraffitiCore mGcore = null;

	public Graffiti() {
		super();
		// Each construction replaces the static instance, so getInstance returns the latest
		// service built, or null before the first one.
		mSelf = this;
		mInputViewManager = new GraffitiFakeKeyboard();
	}

	public Graffiti(Context context) {
		super(context);
		mSelf = this;
		mInputViewManager = new GraffitiFakeKeyboard();
	}

	/**
	 * 実行中のインスタンス取得
	 * @return インスタンス、未生成の場合null
	 */
	public static Graffiti getInstance() {
		return mSelf;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 文字認識エンジン初期化(入力ビュー生成前)
		mGcore = new GraffitiCore(this);
	}

	@Override
	public View onCreateInputView() {
		// ハードウェアキーボードの状態を通知
		((GraffitiFakeKeyboard) mInputViewManager).setHardKeyboardHidden(
				getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO);
		return super.onCreateInputView();
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// 入力モードのアイコン表示
		((GraffitiFakeKeyboard) mInputViewManager).changeKeyMode(0);
	}
}
