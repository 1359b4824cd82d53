/*
 * Builds ads with Ad.createJsonAd from JSON strings, shows the views they build in an activity,
 * and checks their pictures and that a touch opens the ad's URL. It also checks which JSON
 * createJsonAd refuses, how NetAdContainer replaces its child, and the query NetAd.generateUri
 * builds from AdManager settings. Static AdManager settings are cleared in finally so other tests
 * start without them.
 */
package com.talbeza.netad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talbeza.graffiti.GraffitiTestRunner;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The ad library as its callers use it. */
@RunWith(GraffitiTestRunner.class)
public class NetAdTest {
    /**
     * The URL each JSON ad here carries, and the one show expects a touch to open.
     */
    private static final String URL = "http://www.example.com/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the ad JSON under the graffiti-android key of stubs/adserver/ads.properties; a missing
     * key gives null, and createJsonAd turns that into null.
     */
    private static String standIn() throws Exception {
        Properties ads = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/adserver/ads.properties")) {
            ads.load(in);
        }
        return ads.getProperty("graffiti-android");
    }

    private static String json(String type, String more) {
        // The type field is left out when type is null; more is appended after url, so it must
        // start with a comma. For example, json("html", "") gives type html, application
        // com.talbeza.graffiti, publisher p and the URL.
        return "{" + (type == null ? "" : "\"type\":\"" + type + "\",")
                + "\"application\":\"com.talbeza.graffiti\",\"publisher\":\"p\",\"url\":\"" + URL + "\"" + more + "}";
    }

    /** Shows the view, touches it, and returns its picture. */
    private static Bitmap show(Activity activity, View view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // createBitmap rejects a zero width or height, so a view not yet laid out gets a 1 by 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        long t = SystemClock.uptimeMillis();
        // A touch-down at (5, 5) must start an ACTION_VIEW of URL.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        return bitmap;
    }

    @Test
    public void adViewsShowTheAdAndOpenItsUrlWhenTouched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ad banner = Ad.createJsonAd(standIn());
        try (FileInputStream in = new FileInputStream("stubs/adserver/banner.png")) {
            // The banner's bitmap is decoded from the PNG file and set directly, with no download.
            banner.mBitmap = BitmapFactory.decodeStream(in);
        }
        Bitmap picture = show(activity, banner.buildBannerAdView(activity, Color.WHITE, Color.GRAY, Color.BLUE));
        // The pixel 150 left of the middle has the banner's colour, so the banner is centred; y 60
        // lies below it and stays black.
        assertEquals(0xFFC8641E, picture.getPixel(picture.getWidth() / 2 - 150, 5));   // centred banner
        assertEquals(Color.BLACK, picture.getPixel(picture.getWidth() / 2, 60));       // below it

        // A 50 character first line is kept to 38 characters, and the pixel checked is drawn in
        // the third colour passed.
        Ad standard = Ad.createJsonAd(json(null,
                ",\"line1\":\"" + "x".repeat(50) + "\",\"line2\":\"second line\""));
        View view = standard.buildStandardAdView(activity, Color.WHITE, Color.GRAY, Color.BLUE);
        picture = show(activity, view);
        assertEquals(38, ((String) ReflectionHelpers.getField(view, "mLine1")).length());
        assertEquals(Color.BLUE, picture.getPixel(picture.getWidth() / 2 - 158, 46));
        // A banner ad with no lines still gives a standard view that opens the URL.
        show(activity, banner.buildStandardAdView(activity, Color.WHITE, Color.GRAY, Color.BLUE));   // no lines

        WebView html = (WebView) Ad.createJsonAd(json("html", ""))
                .buildHtmlAdView(activity, Color.WHITE, Color.GRAY, Color.BLUE);
        // The HTML view loads the ad's URL on its own.
        show(activity, html);
        assertEquals(URL, shadowOf(html).getLastLoadedUrl());
    }

    @Test
    public void containerKeepsOnlyTheNewestAdView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetAdContainer container = new NetAdContainer(activity);
        activity.setContentView(container);
        View first = new View(activity);
        View second = new View(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(320, 48);
        container.updateContent(first, params);
        // The second update replaces the first view instead of adding a child.
        container.updateContent(second, params);
        assertEquals(1, container.getChildCount());
        assertSame(second, container.getCurrentView());
    }

    @Test
    public void createJsonAdTakesTypesCaseFreeAndRefusesIncompleteAds() throws Exception {
        // Types match case free and an absent type means standard; a banner needs an image_url and
        // a standard ad needs both lines.
        assertEquals(Ad.AdType.STANDARD, Ad.createJsonAd(json(null, ",\"line1\":\"a\",\"line2\":\"b\"")).mAdType);
        assertEquals(Ad.AdType.BANNER, Ad.createJsonAd(json("Banner", ",\"image_url\":\"https://a/b.png\"")).mAdType);
        assertNull(Ad.createJsonAd(json("banner", "")));             // no image_url
        assertNull(Ad.createJsonAd(json(null, "")));                 // no lines
        // Unknown types, JSON without an application, text that is not JSON, and null all give
        // null.
        assertNull(Ad.createJsonAd(json("none", "")));
        assertNull(Ad.createJsonAd(json("video", "")));
        assertNull(Ad.createJsonAd("{\"type\":\"html\",\"url\":\"u\",\"publisher\":\"p\"}"));
        assertNull(Ad.createJsonAd("not json"));
        assertNull(Ad.createJsonAd(null));

        // Changing only the application field turns the answer false, so the check rests on that
        // field matching this app.
        assertTrue(Ad.createJsonAd(standIn()).isRegisteredApplication(app));
        assertFalse(Ad.createJsonAd(json("html", "").replace("com.talbeza.graffiti", "other.app"))
                .isRegisteredApplication(app));
    }

    @Test
    public void requestUriCarriesAdManagerSettings() throws Exception {
        // Each setting adds a parameter: birthday 1990, 0, 15 becomes db=19900115 and FEMALE
        // becomes dg=f; the null music tag entry is skipped and spaces turn into +.
        AdManager.setKeywords("pen");
        AdManager.setBirthday(1990, 0, 15);
        AdManager.setGender(AdManager.Gender.FEMALE);
        AdManager.setZipCode("1000001");
        assertTrue(AdManager.setMusicTag(new String[] {"The Band", null, "Song"}));
        try {
            String uri = NetAd.generateUri(app, "json", "UTF-8");
            assertTrue(uri, uri.startsWith("https://adserver.example/ad/ads?v=1.0&a=graffiti-android&k=pen"
                    + "&f=json&e=UTF-8&db=19900115&dg=f&dz=1000001&ma=The+Band&ms=Song&"));
            assertTrue(uri, uri.endsWith("&s=portrait"));
            // The URI constructor throws on text that is not a valid URI.
            new URI(uri);
            // A second call builds the same start.
            assertTrue(NetAd.generateUri(app, "json", "UTF-8").startsWith("https://adserver.example/ad/ads?v=1.0&"));
        } finally {
            AdManager.setKeywords(null);
            AdManager.setBirthday(null);
            AdManager.setGender(null);
            AdManager.setZipCode(null);
            // There is no call to clear the music tag, so its static field is reset by reflection.
            ReflectionHelpers.setStaticField(AdManager.class, "mMusicTag", null);
        }
    }
}
