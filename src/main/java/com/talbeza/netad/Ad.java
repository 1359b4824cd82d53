package com.talbeza.netad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advertising class that deals with the information acquired from NetAd.
 * 
 */
public class Ad {
	/**
	 * NONE is only the initial value while parsing. createJsonAd never returns an Ad of this type.
	 */
	public static enum AdType { NONE, STANDARD, BANNER, HTML };

	public AdType mAdType;
	protected String mApplication;
	protected String mPublisher;
	protected String mUrl;
	protected String mImage; // image URL
	protected String mLine1;
	protected String mLine2;

	protected int mPrimaryTextColor;
	protected int mSecondaryTextColor;
	protected int mBackgroundColor;

	/**
	 * createJsonAd never sets this. The banner view draws it only when it is non-null.
	 */
	public Bitmap mBitmap = null;

	/**
	 * Returns a view to be displayed on the device screen.
	 * 
	 * @param context
	 *            Application context.
	 * @param primaryTextColor
	 *            Color of the headline character string of the advertisement.
	 * @param secondaryTextColor
	 *            Color of character strings other than the headline character
	 *            string of the advertisement.
	 * @param backgroundColor
	 *            Background color of the advertisement.
	 * @return Standard advertisement view.
	 */
	public View buildStandardAdView(Context context, int primaryTextColor, int secondaryTextColor, int backgroundColor) {
		// The colors are stored on the Ad before the view is built, because the view constructors
		// read them from the Ad passed in.
		mPrimaryTextColor = primaryTextColor;
		mSecondaryTextColor = secondaryTextColor;
		mBackgroundColor = backgroundColor;
		return new NetAdStandardAdView(context, this);
	}

	/**
	 * Returns a banner advertisement.
	 * 
	 * @param context
	 *            Application context.
	 * @param primaryTextColor
	 *            Color of the headline character string of the advertisement.
	 * @param secondaryTextColor
	 *            Color of character strings other than the headline character
	 *            string of the advertisement.
	 * @param backgroundColor
	 *            Background color of the advertisement.
	 * @return Banner view.
	 */
	public View buildBannerAdView(Context context, int primaryTextColor, int secondaryTextColor, int backgroundColor) {
		mPrimaryTextColor = primaryTextColor;
		mSecondaryTextColor = secondaryTextColor;
		mBackgroundColor = backgroundColor;
		return new NetAdBannerAdView(context, this);
	}

	/**
	 * Builds a view displayed on the screen of the advertisement in HTML format.
	 * 
	 * @param context
	 *            Application context.
	 * @param primaryTextColor
	 *            Color of the headline character string of the advertisement.
	 * @param secondaryTextColor
	 *            Color of character strings other than the headline character
	 *            string of the advertisement.
	 * @param backgroundColor
	 *            Background color of the advertisement.
	 * @return View of the advertisement in HTML format.
	 */
	public View buildHtmlAdView(Context context, int primaryTextColor, int secondaryTextColor, int backgroundColor) {
		mPrimaryTextColor = primaryTextColor;
		mSecondaryTextColor = secondaryTextColor;
		mBackgroundColor = backgroundColor;
		return new NetAdHtmlAdView(context, this);
	}

	/**
	 * Compares the application name of the advertisement with the application name of the local device
	 * and judges whether it is a registered application.
	 *
	 * @param context
	 *            Application context.
	 * @return true if it is a registered application.
	 */
	public boolean isRegisteredApplication(Context context) {
		String application = AdManager.getApplicationPackageName(context);
		if (application == null) {
			Log.e("NetAd", "Can not get application name from package manager.");
			return false;
		} else if (!mApplication.equals(application)) {
			Log.e("NetAd", "Unknown package " + application);
			return false;
		}
		return true;
	}

	/**
	 * Create an advertisement from JSON format text.
	 * 
	 * @param json
	 *            JSON format text.
	 * @return Advertisement.
	 * @return null if JSON is invalid.
	 */
	public static Ad createJsonAd(String json) {
		if (json == null) {
			return null;
		}
		Ad ad = null;

		AdType adType = AdType.NONE;
		String application = null;
		String publisher = null;
		String url = null;
		String imageUrl = null;
		String line1 = null;
		String line2 = null;

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		try {
			// A missing "type" key means a standard ad. The value is upper-cased before lookup, so
			// "banner" and "Banner" both map to BANNER.
			String adTypeName = "standard";
			if (jsonObject.has("type")) {
				adTypeName = jsonObject.getString("type");
			}
			if (adTypeName == null) {
				Log.e("NetAd", "Can not get adtype.");
				return null;
			}
			adTypeName = adTypeName.toUpperCase();
			try {
				// valueOf throws IllegalArgumentException for any name that is not an AdType
				// constant. "none" still passes here as NONE and is rejected by the final else
				// below.
				adType = AdType.valueOf(adTypeName);
			} catch (IllegalArgumentException e) {
				Log.e("NetAd", "Unknown adtype.");
				return null;
			} catch (NullPointerException e) {
				e.printStackTrace();
				return null;
			}

			if (adType == AdType.STANDARD) {
				url = jsonObject.getString("url");
				// The image URL is optional only for standard ads. Banner ads require it, because
				// getString throws JSONException on a missing key and the method then returns
				// null.
				if (jsonObject.has("image_url"))
			        imageUrl = jsonObject.getString("image_url");
				line1 = jsonObject.getString("line1");
				line2 = jsonObject.getString("line2");
			} else if (adType == AdType.BANNER) {
				url = jsonObject.getString("url");
				imageUrl = jsonObject.getString("image_url");
			} else if (adType == AdType.HTML) {
				url = jsonObject.getString("url");
			} else {
				Log.e("NetAd", "Unknown adtype.");
				return null;
			}
			// Application and publisher are required for every ad type. A missing key throws and
			// yields null.
			application = jsonObject.getString("application");
			publisher = jsonObject.getString("publisher");
			if (NetAd.isDebuggable()) {
				Log.d("NetAd", "--JSON contents--");
				Log.d("NetAd", "adtype = " + adType);
				Log.d("NetAd", "application = " + application);
				Log.d("NetAd", "publisher = " + publisher);
				Log.d("NetAd", "url = " + url);
				Log.d("NetAd", "image_url = " + imageUrl);
				Log.d("NetAd", "line1 = " + line1);
				Log.d("NetAd", "line2 = " + line2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// mApplication must be non-null, because isRegisteredApplication calls equals on it.
		if (application == null) {
			Log.e("NetAd", "Can not get application name from NetAd.");
			return null;
		}

		ad = new Ad();
		ad.mAdType = adType;
		ad.mApplication = application;
		ad.mPublisher = publisher;
		ad.mUrl = url;
		ad.mImage = imageUrl;
		ad.mLine1 = line1;
		ad.mLine2 = line2;

		return ad;
	}

	/**
	 * Creates an advertisement from XML format text.
	 * 
	 * NetAd return only json format text. Therefore, this method does nothing.
	 * 
	 * @param xml
	 *            XML format text.
	 * @return always null.
	 */
	public static Ad createXmlAd(String xml) {
		// not supported
		return null;
	}
}
