/*
 * Reads a notice text file from the app's assets and shows it as 12sp text in a vertically
 * scrolling black screen. The text is loaded first, then a LinearLayout is wrapped in a ScrollView
 * and set as content before the TextView is added to it.
 */
package com.talbeza.graffiti;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;

public class GraffitiLicenseActivity extends Activity {

    /**
     * Sizes the buffer from available() and fills it with one read call. If opening or reading
     * throws, the exception is swallowed and the empty string is returned, so the screen then
     * shows blank text.
     */
    private String loadFileFromAssets(Context context, String fileName) {
        AssetManager am = context.getResources().getAssets();
        InputStream in;
        byte[] buf;
        String text = "";
        try {
            in = am.open(fileName);
            buf = new byte[in.available()];
            in.read(buf);
            in.close();
            text = new String(buf);
        } catch (Exception e) {
        }
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String notice = loadFileFromAssets(this, "data/NOTICE_OPENWNN.txt");
        LinearLayout base = new LinearLayout(this);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setBackgroundColor(Color.BLACK);
        ScrollView scrollView = new ScrollView(this);
        // A ScrollView takes a single child, so every view is added to the inner LinearLayout
        // rather than to the ScrollView.
        scrollView.addView(base, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        setContentView(scrollView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These are pixel margins, so the spacing does not scale with screen density.
        lp.setMargins(10, 10, 10, 10);
        TextView text = new TextView(this);
        text.setTextSize(12);
        text.setText(notice);
        base.addView(text, lp);
    }
}
