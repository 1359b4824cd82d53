/*
 * Builds an about screen in code: a white, vertical LinearLayout filled from top to bottom with a
 * bold heading, a version line, a body text read from an asset, a second bold heading, a second
 * asset text whose web addresses become links, and a logo image. loadFileFromAssets supplies both
 * asset texts. Every child is added with the same layout params.
 */
package com.talbeza.graffiti;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

public class GraffitiAboutUsActivity extends Activity {
    //-------------------------------------------------------------------
    // ファイル入力
    //-------------------------------------------------------------------
    private String loadFileFromAssets(String filename) {
        // Reads the whole named asset into a String. Any exception while opening or reading leaves
        // text as the empty string, so a missing asset shows as a blank TextView instead of
        // stopping onCreate.
        AssetManager as = getResources().getAssets();
        InputStream is;
        String text;
        int length;
        
        text = "";
        try{
            is = as.open(filename);
            // available() sizes the buffer and one read call fills it. new String(buf) then
            // decodes the bytes with the platform default charset.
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
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        // The layout becomes the content root before its children are added. Views added
        // afterwards still appear because they join that root.
        setContentView(linearLayout);
        // This one params object is shared by all six children: fill-width, wrap-height, 10 px
        // left and right margins and 5 px top and bottom margins. Editing it changes every row.
        LinearLayout.LayoutParams lp = 
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 5, 10, 5);
        
        //-------------------------------------------------------------------
        // Graffitiバージョン情報
        //-------------------------------------------------------------------
        TextView title = new TextView(this);
        title.setTextColor(Color.BLACK);
        title.setTextSize(14);
        title.setText("About Graffiti for Android");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout.addView(title, lp);
        
        TextView version = new TextView(this);
        version.setTextColor(Color.BLACK);
        version.setTextSize(12);
        // Yields "Version " followed by the R.string.versionName resource text.
        version.setText("Version " + getString(R.string.versionName));
        linearLayout.addView(version, lp);

        TextView aboutGraffiti = new TextView(this);
        aboutGraffiti.setTextColor(Color.BLACK);
        aboutGraffiti.setTextSize(12);
        aboutGraffiti.setText(loadFileFromAssets("data/about_graffiti.txt"));
        linearLayout.addView(aboutGraffiti, lp);

        TextView title_access = new TextView(this);
        title_access.setTextColor(Color.BLACK);
        title_access.setTextSize(14);
        title_access.setText("About ACCESS");
        title_access.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout.addView(title_access, lp);

        TextView about_access = new TextView(this);
        about_access.setTextColor(Color.BLACK);
        about_access.setTextSize(12);
        // The link mask is set before setText because TextView applies auto-linking when the text
        // is set. Web addresses in the loaded asset text become clickable.
        about_access.setAutoLinkMask(Linkify.WEB_URLS);
        about_access.setText(loadFileFromAssets("data/about_access.txt"));
        linearLayout.addView(about_access, lp);

        ImageView image = new ImageView(this);
        // FIT_CENTER scales the logo to fit the view's bounds, keeps its aspect ratio and centres
        // it.
        image.setImageResource(R.drawable.logo);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        linearLayout.addView(image, lp);
    }
}
