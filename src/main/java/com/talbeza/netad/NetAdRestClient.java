/*
 * Fetches one ad from a server and reports it through a Handler. run() downloads the ad document
 * from a URI fixed in the constructor, parses it with the parser chosen by DEFAULT_CONTENT_TYPE,
 * downloads its image, and posts a received or error message. handleMessage turns those messages
 * into callbacks on the GraffitiView. Cookies persist across requests through the shared Config
 * store: each 2xx response saves the client's cookie store there, and the next request installs it
 * before executing. The ad and image downloads go through this same client, so they share its
 * params and cookies.
 */
package com.talbeza.netad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.talbeza.graffiti.GraffitiView;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * HTTPでApiサーバ上の API を呼び出す。
 *
 */
public class NetAdRestClient extends DefaultHttpClient implements Runnable {

	/**
	 * Not handled by handleMessage below; a message with this code reaches the default branch and
	 * is logged as unknown.
	 */
	public static final int MSG_TYPE_TIMER = 1;
	public static final int MSG_TYPE_RECEIVED_AD = 0;
	public static final int MSG_TYPE_ERROR = -1;

	private Handler mHandler;
	/**
	 * Built once in the constructor; every run() fetches this same URI.
	 */
	private String mUri;
	private Context mContext;
	private GraffitiView mAdView;

	private static final Xml.Encoding DEFAULT_ENCODING = Xml.Encoding.UTF_8;
	private enum ContentType {
		XML,
		JSON
		;
	}
	private static final ContentType DEFAULT_CONTENT_TYPE = ContentType.JSON;

	public NetAdRestClient(Context context, final Handler handler, GraffitiView adView) {
		super();
		mContext = context;
		mHandler = handler;
		mAdView = adView;
		// Create uri
		String type;
		// With the JSON default, the type is "json"; "html" is reached only for a content type
		// that is neither constant.
		if (DEFAULT_CONTENT_TYPE == ContentType.JSON) {
			type = "json";
		} else if (DEFAULT_CONTENT_TYPE == ContentType.XML) {
			type = "xml";
		} else {
			type = "html";
		}

		String encoding;
		// The UTF_8 default yields "UTF-8"; any other encoding falls to "Shift-JIS".
		if (DEFAULT_ENCODING == Xml.Encoding.UTF_8) {
			encoding = "UTF-8";
		} else {
			encoding = "Shift-JIS";
		}

		mUri = NetAd.generateUri(context, type, encoding);
	}

	// 受信した広告はisRegisteredApplication()で確認してから表示する。
	public void handleMessage( Message msg ) {
		// A null message only logs, and only in debuggable builds.
		if (msg == null) {
			if (NetAd.isDebuggable()) {
				Log.d("NetAd", "bad argument.");
			}
			return;
		}

		switch (msg.what) {
		case MSG_TYPE_RECEIVED_AD:
			Ad ad = (Ad) msg.obj;
			// onFinishRefreshedAd runs after this check whether the ad was shown, rejected or
			// null, so the view hears the end of every refresh.
			if (ad != null && ad.isRegisteredApplication(mContext)) {
				mAdView.onReceiveRefreshedAd(ad);
			}
			mAdView.onFinishRefreshedAd(ad);
			break;
		case MSG_TYPE_ERROR:
			// The error path reports the end of the refresh with no ad.
			mAdView.onFinishRefreshedAd(null);
			break;
		default:
			Log.e("NetAd", "unknown handle message.");
			break;
		}
	}

	public void run() {
		// A null body means the request failed; a body that fails to parse instead gives a null
		// ad, which is still sent as a received message.
		String jsonStringRet = getStringOnWeb(mUri);
		if (jsonStringRet == null) {
			sendErrorMessage();
			return;
		}
		Ad ad;
		if (DEFAULT_CONTENT_TYPE == ContentType.JSON) {
			ad = Ad.createJsonAd(jsonStringRet);
		} else if (DEFAULT_CONTENT_TYPE == ContentType.XML) {
			ad = Ad.createXmlAd(jsonStringRet);
		} else {
			Log.e("NetAd", "Unknown content type.");
			sendErrorMessage();
			return;
		}
		if (ad != null) {
			// The image goes through the same client, so cookies saved by the ad request are sent;
			// the bitmap stays null if mImage is null or the download fails.
			ad.mBitmap = loadBitmapFromURL(ad.mImage);
		}

		Message msg = new Message();
		msg.what = MSG_TYPE_RECEIVED_AD;
		msg.obj = ad;
		mHandler.sendMessage(msg);
	}

	private void sendErrorMessage() {
		Message msg = new Message();
		msg.what = MSG_TYPE_ERROR;
		mHandler.sendMessage(msg);
	}

	/**
	 * Log out CookieStore.
	 */
	private void dumpCookieStore(CookieStore cookieStore) {
		Log.d("NetAd", "Enter dumpCookieStore");
		if (cookieStore == null) {
			Log.d("NetAd", "cookieStore = null");
		} else {
			List<Cookie> cookies = cookieStore.getCookies();
			if (cookies.isEmpty()) {
				Log.d("NetAd", "cookies is empty");
			} else {
				Iterator<Cookie> it = cookies.iterator();
				for(; it.hasNext(); ){
					Cookie cookie = it.next();
					Log.d("NetAd", cookie.toString());
				}
				Log.d("NetAd", "Leave dumpCookieStore");
			}
		}
	}

	/**
	 * Returns the response body stream for status 200 through 299, and null for any other status,
	 * a bad URI or any exception; the caller must close it.
	 */
	private InputStream getInputStreamOnWeb(String uriString) {
		Config config = Config.getInstance();
		// Null on the first request, in which case the client keeps its own default store.
		CookieStore cookieStore = (CookieStore) config.getValue("CookieStore", null);
		HttpGet method = new HttpGet();
		HttpParams params = this.getParams();
		params.setParameter( "http.protocol.cookie-policy", "compatibility");

		try {
			method.setURI(new URI(uriString));
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return null;
		}
		if (cookieStore != null) {
			this.setCookieStore(cookieStore);
		}

		InputStream ret;
		try{
			HttpResponse res = execute(method);
			int statusCode = res.getStatusLine().getStatusCode();
			// SC_OK is 200 and SC_MULTIPLE_CHOICES is 300, so 204 passes while 301 or 404 yield
			// null.
			if(HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_MULTIPLE_CHOICES){
				ret = res.getEntity().getContent();
				// The store after execute holds any cookies this response set; writing it back
				// lets later requests send them.
				cookieStore = this.getCookieStore();
				config.putValue("CookieStore", cookieStore);
			}else{
				ret = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/** 広告バナー取得関係メソッド */
	private String getStringOnWeb(String uriString) {
		String ret;
		InputStream in = getInputStreamOnWeb(uriString);
		if(in == null){
			ret = null;
		} else {
			InputStreamReader inReader = new InputStreamReader(in);
			BufferedReader bufReader = new BufferedReader(inReader);
			StringBuffer strBuffer = new StringBuffer();

			String line = null;
			try {
				while ((line = bufReader.readLine()) != null) {
					strBuffer.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ret = strBuffer.toString();
		}
		return ret;
	}

	/**
	 * Get バナーイメージ
	 */
	private Bitmap loadBitmapFromURL(String imgUrl) {
		// Null when the URL is null, the download fails, or decodeStream cannot decode the bytes.
		Bitmap bitmap = null;
		InputStream in;

		if(imgUrl != null){
			in = getInputStreamOnWeb(imgUrl);
			if(in != null){
				try {
					bitmap = BitmapFactory.decodeStream(new PatchInputStream(in));
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * A single skip on a network stream can skip fewer bytes than asked, and decodeStream may call
	 * skip. This loop keeps skipping until n is reached or the inner stream skips nothing: asking
	 * 100 with inner skips of 60 then 40 returns 100, while 60 then 0 returns 60.
	 */
	class PatchInputStream extends FilterInputStream {
		public PatchInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long m = 0L;
			while (m < n) {
				long skipped = in.skip(n-m);
				if (skipped == 0L) break;
				m += skipped;
			}
			return m;
		}
	}

}
