/*
 * Shows the preference screen from R.xml.graffiti_pref behind a license-consent check. Every
 * onResume shows the license dialog unless consent is already stored, and every onPause dismisses
 * it.
 */
package com.talbeza.graffiti;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定用アクティビティクラス
 */
public class GraffitiActivity extends PreferenceActivity {
	/**
	 * EULA表示
	 */
	GraffitiEula mGraffitiEula;
	/**
	 * EULA確認
	 */
	private void checkEula(){
		// On agree, a fresh GraffitiEula on the application context stores true. This instance
		// re-reads preferences on its next get, so it sees the change. On disagree, the activity
		// finishes.
		if( !mGraffitiEula.get() ){
			mGraffitiEula.show(
				false, 
				null,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// EULAに同意済みに設定
						new GraffitiEula(getApplicationContext()).set(true);
					}
				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 設定アクティビティを終了する
						finish();
					}
				}
			);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.graffiti_pref);
        // Created here so that onResume and onPause always have an instance to use.
        mGraffitiEula = new GraffitiEula(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// EULA確認
		checkEula();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// EULA表示を閉じる
		mGraffitiEula.dismiss();
	}
}
