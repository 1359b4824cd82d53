/*
 * Shows one built-in help page chosen by the int extra KEY_ROW_POSITION. The values 1 to 4 pick a
 * matching title string, body string and image. Any other value shows a "no data" toast and
 * finishes the activity.
 */
package com.talbeza.graffiti;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * ビルドインヘルプアクティビティ
 */
public class GraffitiBuildinHelpActivity extends Activity {
	/**
	 * このActivityを呼んだときの行位置キー名
	 */
    public static final String KEY_ROW_POSITION = "row_position";
	/**
	 * 最初のヘルプデータ(NOT USE)
	 */
	private final int HELP_VIDEOS = 0;
	/**
	 * アクティベート
	 */
	private final int HELP_ENABLE = 1;
	/**
	 * アクティベート後の切替操作
	 */
	private final int HELP_SWITCH = 2;
	/**
	 * 文字列チェック機能の使い方
	 */
	private final int HELP_CHECK  = 3;
	/**
	 * 日本語入力
	 */
	private final int HELP_JAPANESE_INPUT = 4;
	/**
	 * 最大ヘルプデータ値
	 */
	private final int HELP_MAX    = 5;
	
	/**
	 * コンストラクタ
	 */
	public GraffitiBuildinHelpActivity() {
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 行位置データの取得
        int position = -1;
        // When the intent has no extras, position stays -1. A bundle without the key gives
        // getInt's default of 0. Both values go to the error branch.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        	position = extras.getInt(KEY_ROW_POSITION);
        
        // The range excludes HELP_VIDEOS (0) and HELP_MAX (5). For example, position 3 passes this
        // test and selects HELP_CHECK.
        if( position > 0 && position < HELP_MAX ){
	        // レイアウト設定
	        setContentView(R.layout.graffiti_buildin_help);
	        // ウィジット取得
	        TextView textViewTitle = (TextView)findViewById(R.id.TextViewTitle);
	        TextView textViewText  = (TextView)findViewById(R.id.TextViewText);
	        ImageView imageView    = (ImageView)findViewById(R.id.ImageView);
	        // 行位置に従って表示を変更する
	        switch(position){
	        // Each case sets a title, a text and an image. The drawable suffix is one less than
	        // the case value, so HELP_ENABLE (1) uses help_00 and HELP_JAPANESE_INPUT (4) uses
	        // help_03.
	        case HELP_ENABLE:
	        	textViewTitle.setText(R.string.graffiti_help_title_enable);
	        	textViewText.setText(R.string.graffiti_help_text_enable);
	        	imageView.setImageResource(R.drawable.help_00);
	        	break;
	        case HELP_SWITCH:
	        	textViewTitle.setText(R.string.graffiti_help_title_switch);
	        	textViewText.setText(R.string.graffiti_help_text_switch);
	        	imageView.setImageResource(R.drawable.help_01);
	        	break;
	        case HELP_CHECK:
	        	textViewTitle.setText(R.string.graffiti_help_title_check);
	        	textViewText.setText(R.string.graffiti_help_text_check);
	        	imageView.setImageResource(R.drawable.help_02);
	        	break;
	        case HELP_JAPANESE_INPUT:
	        	textViewTitle.setText(R.string.graffiti_help_title_japanese_input);
	        	textViewText.setText(R.string.graffiti_help_text_japanese_input);
	        	// The last case has no break because the switch ends right after it.
	        	imageView.setImageResource(R.drawable.help_03);
	        }
        }else{
        	// エラー メッセージ表示
        	Toast.makeText(this, getString(R.string.graffiti_buildin_help_no_data), Toast.LENGTH_LONG).show();
        	// 自アクティビティ終了
        	finish();
        }
	}
}
