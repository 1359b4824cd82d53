/*
 * Shows a help page in a WebView, but only when a network connection is up. With no connection it
 * toasts a message and finishes. Otherwise it shows a cancelable progress dialog and loads a local
 * asset page that can call back through a JavaScript object named "graffiti". The page's onLoad
 * report closes the dialog, and onDestroy closes it too if the activity goes first.
 */
package com.talbeza.graffiti;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class GraffitiVideoHelpActivity extends Activity {
	/**
	 * Stays null when there was no network, so both dismiss calls check for null.
	 */
	ProgressDialog mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.BLACK);
		setContentView(linearLayout);

		if (isNetworkAvailable(this) == false) {
			Toast.makeText(
					this,
					getString(R.string.graffiti_help_dialog_network_not_available),
					Toast.LENGTH_LONG).show();
			// finish() is queued, so onCreate still returns normally and onDestroy later finds
			// mDialog null.
			finish();
		} else {
			mDialog = new ProgressDialog(this);
			mDialog.setTitle(getString(R.string.graffiti_help_dialog_title));
			mDialog.setMessage(getString(R.string.graffiti_help_dialog_message));
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
			mDialog.show();

			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			// The page reaches onLoad alone, not the activity.
			webView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void onLoad(String value) {
					GraffitiVideoHelpActivity.this.onLoad(value);
				}
			}, "graffiti");
			webView.loadUrl("file:///android_asset/youtube.html");
			linearLayout
					.addView(webView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	public boolean isNetworkAvailable(Context context) {
		boolean flag = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, so the method returns false.
		if (networkInfo != null) {
			if (connectivityManager.getActiveNetworkInfo().isConnected()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Takes the status string sent by the page. A null value is ignored and the dialog stays open.
	 * "successful" only closes the dialog, and "no data" also shows a toast. Any other non-null
	 * string just closes the dialog.
	 */
	public void onLoad(final String value) {
		if (value != null) {
			if (value.equals("successful")) {
			} else if (value.equals("no data")) {
				Toast
						.makeText(this,
								getString(R.string.graffiti_help_dialog_no_data),
								Toast.LENGTH_LONG).show();
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
}
