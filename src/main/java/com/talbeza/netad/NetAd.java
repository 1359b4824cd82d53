package com.talbeza.netad;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Class managing NetAd.
 * 
 */
class NetAd {
	public final static String TAG = "NetAd";
    private static final boolean DEBUG = false;

	/**
	 * These are the size of the fixed banner bitmap that the source image is scaled into.
	 */
	public static final int AD_WIDTH = 320; // in pixel
	public static final int AD_HEIGHT = 48; // in pixel

	// <scheme>://<host>/ad/ads?v=<ver>&k=<key>&a=<appctx>&f=<format>&e=<enc>&u=<ua>&i=<ip>&s=<scr>
    private static final String NA_HTTP_SCHEME = "https";
	private static final String NA_REST_HOST = "adserver.example";
	private static final String NA_REST_URL = "/ad/ads";

	// key for API Version
	private static final String NA_KEY_API_VERSION = "v";

    // key for application token
	private static final String NA_KEY_APP_TOKEN = "a";

    // key for Keywords
	private static final String NA_KEY_KEYWORDS = "k";

	// key for Format (json/xml)
	private static final String NA_KEY_FORMAT = "f";

	// key for Encode (UTF-8/Shift-JIS)
	private static final String NA_KEY_ENCODING = "e";

	// key for Date of Birth
	private static final String NA_KEY_DATE_OF_BIRTH = "db";

	// key for Gender
	private static final String NA_KEY_GENDER = "dg";

	// key for Zip code
	private static final String NA_KEY_ZIP = "dz";

	// key for Location (Longitude)
	private static final String NA_KEY_LOCATION_LO = "lo";

	// key for Location (Latitude)
	private static final String NA_KEY_LOCATION_LA = "la";

	// key for MUSIC_TAG
	private static final String NA_KEY_MUSIC_ARTIST = "ma";
	private static final String NA_KEY_MUSIC_GENRE = "mg";
	private static final String NA_KEY_MUSIC_SONG_NAME = "ms";

	// key for UA
	private static final String NA_KEY_USER_AGENT = "u";

	// key for IP
	private static final String NA_KEY_IP_ADDRESS = "i";

	// screen orientation (landscape/portrait)
	private static final String NA_KEY_ORIENTATION = "s";

	/*
	 * Query string being built; it is reset after each generated URI.
	 */
	private static String mQuery = null;

	/**
	 * Appends a parameter to the query only if value is not null and also not empty.
	 * @param key key of the parameter.
	 * @param value value of the parameter.
	 */
	private static void addKey(String key, String value) {
		if (value != null && value.length() != 0) {
			String sep = "&";
			// The first appended parameter gets "?" and later ones get "&". For example, v=1.0 and
			// then a=tok gives "?v=1.0&a=tok".
			if (mQuery == null) {
				mQuery = new String();
				sep = "?";
			}
			// Values are appended without encoding. The user agent, music tags and IP address are
			// encoded by the code that supplies them.
			mQuery += sep + key + "=" + value;
		}
	}

	/** Retrieves the user agent string.
	 * @param context contextual information of the current state of the application
	 * @return user agent string or null in case of error.
	 */
	private static String getUserAgent(Context context) {

		// the user agent is taken from a WebView
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();

		String userAgent = webSettings.getUserAgentString();
		webView.destroy();
		if (userAgent == null) {
			return null;
		} else {
			try {
				userAgent = URLEncoder.encode(userAgent, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		return userAgent;
	}

	/**
	 * Generates REST url based on parameter and other values - location, app
	 * token etc.
	 * @param context Caller application context.
	 * @param returnType "xml" or "json".
	 * @param encType "UTF-8" or "Shift-JIS"
	 * @return generated URL.
	 * @return null when the argument is invalid or URI can not be generated.
	 */
	public static String generateUri(Context context, String returnType, String encType) {
		String uri = NA_HTTP_SCHEME + "://" + NA_REST_HOST
                + NA_REST_URL;

		// Assertions are normally disabled on Android. Other values pass through and are appended
		// unchecked.
		assert (returnType != null && (returnType.equals("xml") || returnType.equals("json")));
		assert (encType != null && (encType.equals("UTF-8") || encType.equals("Shift-JIS")));
		String version = AdManager.SDK_VERSION;
		if (version == null) {
			Log.d(TAG, "Error: 135");
			return null;
		}

		String token = AdManager.getApplicationToken(context);
		if (token == null) {
			Log.d(TAG, "Error: 140");
			return null;
		}

		String keywords;

		// build the query parameters
		addKey(NA_KEY_API_VERSION, version);
		addKey(NA_KEY_APP_TOKEN, token);
		keywords = AdManager.getKeywords();
		if (keywords != null) {
			addKey(NA_KEY_KEYWORDS, keywords);
		}
		if (returnType != null) {
			addKey(NA_KEY_FORMAT, returnType);
		}
		if (encType != null) {
			addKey(NA_KEY_ENCODING, encType);
		}

		GregorianCalendar birthDay = AdManager.getBirthday();
		if (birthDay != null) {
			String format = "%04d%02d%02d";
			// Each field is zero-padded into eight digits. Calendar.MONTH is zero-based, so January
			// is sent as 01.
			String s = String.format(format, birthDay.get(Calendar.YEAR), birthDay.get(Calendar.MONTH) + 1, birthDay.get(Calendar.DATE));
			addKey(NA_KEY_DATE_OF_BIRTH, s);
		}

		AdManager.Gender gender = AdManager.getGender();
		if (gender != null) {
			addKey(NA_KEY_GENDER, ((gender == AdManager.Gender.MALE) ? "m" : "f"));
		}

		String zip = AdManager.getZipCode();
		if (zip != null) {
			addKey(NA_KEY_ZIP, zip);
		}

		Location location = AdManager.getCoordinates(context);
		if (location != null) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			// Double.toString can produce exponent notation for values near zero, for example
			// 1.0E-4.
			addKey(NA_KEY_LOCATION_LO, Double.toString(longitude));
			addKey(NA_KEY_LOCATION_LA, Double.toString(latitude));
		}

		String[] musicTag = AdManager.getMusicTag();
		if (musicTag != null) {
			addKey(NA_KEY_MUSIC_ARTIST, musicTag[AdManager.MUSIC_TAG_ARTIST]);
			addKey(NA_KEY_MUSIC_GENRE, musicTag[AdManager.MUSIC_TAG_GENRE]);
			addKey(NA_KEY_MUSIC_SONG_NAME, musicTag[AdManager.MUSIC_TAG_SONG_NAME]);
		}

		String userAgent = getUserAgent(context);
		if (userAgent != null) {
			addKey(NA_KEY_USER_AGENT, userAgent);
		}

		String ip = AdManager.getIpAddress();
		if (ip != null) {
			// An IPv6 address holds ':' and may hold a "%scope" suffix, so it is encoded.
			addKey(NA_KEY_IP_ADDRESS, Uri.encode(ip));
		}

		String orientation = AdManager.getOrientation(context);
		if (orientation != null) {
			addKey(NA_KEY_ORIENTATION, orientation);
		}

		if (mQuery != null) {
			uri += mQuery;
			// Resetting makes the next URI start its query with "?".
			mQuery = null;
		}

		if (NetAd.isDebuggable()) {
			Log.d(TAG, "uri: " + uri);
		}

		return uri;
	}

    /**
     * Notify that Debug mode is TRUE or FALSE.
     * @return debug log flag.
     */
    public static boolean isDebuggable() {
        return DEBUG;
    }
}
