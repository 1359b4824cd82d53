package com.talbeza.netad;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.GregorianCalendar;

/**
 * Holds process-wide static settings. NetAd.generateUri reads them each time it builds a request
 * URI.
 */
public class AdManager {
    /**
     * Version of NetAd SDK.
     */
    public static final String SDK_VERSION = "1.0";

    /**
     * Date of NetAd SDK version.
     */
    public static final String SDK_VERSION_DATE = "version-date";

    /**
     * Token to identify the application of the developer on NetAd service.
     * To use this meta-data, follow the syntax below.
     * <meta-data android:name="NETAD_APPLICATION_TOKEN"
     *            android:value="\string\" />
     */
    private static final String TAG_MOBILEAD_APPLICATION_TOKEN = "NETAD_APPLICATION_TOKEN";

    /**
     * Android ID used when the device has none (emulator).
     */
    public static final String TEST_EMULATOR = "emulator";

    /**
     * MUSIC_TAG index to store Artist
     */
    public final static int MUSIC_TAG_ARTIST = 0;

    /**
     * MUSIC_TAG index to store Genre
     */
    public final static int MUSIC_TAG_GENRE = 1;

    /**
     * MUSIC_TAG index to store Song name
     */
    public final static int MUSIC_TAG_SONG_NAME = 2;

    /**
     * Total count of MUSIC_TAG indices
     */
    public final static int MUSIC_TAG_MAX = 3;

    private static GregorianCalendar mBirthday = null;
    private static Gender mGender = null;
    private static String mZipCode = null;
    private static String mTestAction = "url";
    private static String mApplicationToken = null;
    private static boolean mUseLocation = true;
    private static String mApplicationPackageName = null;

    private static int GET_LOCATION_INTERVAL = 10000;
    private static Location mLocation = null;
    private static boolean mRequestedLocationUpdates = false;

    private static String[] mMusicTag = null;
    private static String mKeywords = null;

    /**
     * Get unique ID per device, android ID.
     * @param context
     *            Application context.
     * @return android ID.
     */
    private static String getAndroidId(Context context) {
        // A null Android ID is replaced by "emulator", so this method never returns null.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = TEST_EMULATOR;
        }
        return androidId;
    }

    /**
     * Application gender.
     * 
     */
    public enum Gender {
        MALE, FEMALE
    };

    /**
     * Get application package name.
     * 
     * @param context
     *            Application context.
     * @return Application Package Name.
     * @return null if the application information can not be obtained.
     */
    public static String getApplicationPackageName(Context context) {
        if (context == null) {
            return null;
        }

        // The first package name found is cached for the process. Later calls ignore the context
        // they are given, except for the null check.
        if (mApplicationPackageName != null) {
            return mApplicationPackageName;
        }

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return null;
        }

        mApplicationPackageName = applicationInfo.packageName;
        if (NetAd.isDebuggable()) {
            Log.d("NetAd", "ApplicationPackageName = " + mApplicationPackageName);
        }

        return mApplicationPackageName;
    }

    /**
     * Acquire the application token.
     * 
     * You may set an application token by calling the
     * AdManager.setApplicationToken() method or
     * you may also set an application token with the AndroidManifest file. To
     * set an application token with a AndroidManifest file, write in an
     * application element as below.
     * <meta-data android:name="NETAD_APPLICATION_TOKEN" android:value="
     * application token" />
     * 
     * @param context
     *            Application context.
     * @return Application token.
     * @return null when the token is not written in the AndroidManifest file,
     *         when the AndroidManifest file can not be read, or when the
     *         AndroidManifest file is invalid.
     */
    public static String getApplicationToken(Context context) {
        if (context == null) {
            return null;
        }

        // A cached token, including one set by setApplicationToken, wins over the manifest. A null
        // result is not cached, so the manifest is read again on the next call. Setting null
        // re-enables the manifest lookup.
        if (mApplicationToken != null) {
            return mApplicationToken;
        }

        String applicationPackageName = getApplicationPackageName(context);
        if (applicationPackageName == null)
            return null;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }

        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(applicationPackageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (applicationInfo.metaData == null) {
            return null;
        }

        // Bundle.getString returns null when the key is absent, so a missing meta-data entry leads
        // to null here.
        mApplicationToken = applicationInfo.metaData.getString(TAG_MOBILEAD_APPLICATION_TOKEN);
        if (NetAd.isDebuggable()) {
            Log.d("NetAd", "ApplicationToken = " + mApplicationToken);
        }
        return mApplicationToken;
    }

    /**
     * Set application token.
     * 
     * You may set an application token by using this method, or you may also
     * set an application token with the AndroidManifest file. To set an
     * application token with a AndroidManifest file, refer to the description
     * of the getApplicationToken() method.
     * 
     * @param appToken
     *            Application token to set.
     */
    public static void setApplicationToken(String appToken) {
        mApplicationToken = appToken;
    }

    /**
     * Get application user's birthday.
     * 
     * @return Application user's birthday.
     */
    public static GregorianCalendar getBirthday() {
        return mBirthday;
    }

    /**
     * Set the application user's birthday.
     * 
     * @param year
     *            Year of the application user's birthday.
     * @param month
     *            Month of the application user's birthday by 0.
     * @param day
     *            Date of the application user's birthday.
     */
    public static void setBirthday(int year, int month, int day) {
    	// The month is zero-based, as in GregorianCalendar: setBirthday(1990, 0, 15) means 15
    	// January 1990.
    	mBirthday = new GregorianCalendar(year, month, day);
    }

    /**
     * Set the application user's birthday.
     * 
     * @param birth
     *            Application user's birthday.
     */
    public static void setBirthday(GregorianCalendar birth) {
        mBirthday = birth;
    }

    /**
     * Get post code of the application user.
     * 
     * @return Post code of the application user.
     */
    public static String getZipCode() {
        return mZipCode;
    }

    /**
     * Set the post code of the application user.
     * 
     * @param zipCode
     *            Post code of the application user.
     */
    public static void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    /**
     * Get the gender of the application user.
     * 
     * @return Gender of the application user.
     */
    public static Gender getGender() {
        return mGender;
    }

    /**
     * Set the gender of the application user.
     * 
     * @param gender
     *            Gender of the application user.
     */
    public static void setGender(Gender gender) {
        mGender = gender;
    }

    /**
     * Set the permission given by the application user to utilize the location
     * information.
     * 
     * @param allow
     *            true if the permission is given by the application user to
     *            utilize the location information.
     */
    public static void setAllowUseOfLocation(boolean allow) {
        mUseLocation = allow;
    }

    /**
     * Listener that stores the latest location update.
     */
    private static LocationListener onLocationUpdate = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (NetAd.isDebuggable()) {
                Log.d("NetAd", "Got location.");
            }
            mLocation = location;
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int ref, Bundle bundle) {
        }
    };

    /**
     * Get location information of the application user.
     * 
     * @param context
     *            Application context.
     * @return Location information of the application user.
     */
    public static Location getCoordinates(Context context) {
        if (context == null) {
            return null;
        }

        if (!mUseLocation) {
            if (NetAd.isDebuggable()) {
                Log.d("NetAd", "UseLocation = false");
            }
            return null;
        }

        // A denied permission turns location off for the rest of the process. A later grant is
        // ignored until setAllowUseOfLocation(true) is called.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            mUseLocation = false;
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        try {
            // Only the last GPS fix is used. This is null when the GPS provider has no fix yet.
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            if (NetAd.isDebuggable()) {
                Log.d("NetAd", "Does not have ACCESS_FINE_LOCATION permission");
            }
            // As with a denied permission, location stays off until it is re-enabled explicitly.
            mUseLocation = false;
        }
        return null;
    }

    /**
     * Get screen orientation.
     * 
     * @param context
     *            Application context.
     * @return whether the application is currently displayed in portrait mode or landscape mode.
     */
    public static String getOrientation(Context context) {
        if (context == null) {
            return null;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }

        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            return null;
        }

        String orientation = null;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (NetAd.isDebuggable()) {
                Log.d("NetAd", "Orientation is landscape");
            }
            orientation = "landscape";
        } else {
            if (NetAd.isDebuggable()) {
                Log.d("NetAd", "Orientation is portrait");
            }
            orientation = "portrait";
        }

        return orientation;
    }

    /**
     * Get test sending destination.
     * 
     * @return test sending destination.
     */
    public static String getTestAction() {
        return mTestAction;
    }

    /**
     * Resets the test sending destination to "url" when null is given;
     * other values are ignored.
     * 
     * @param action
     *            test sending destination.
     */
    public static void setTestAction(String action) {
        // Any non-null action is ignored, so the destination always stays "url".
        if (action == null) {
            mTestAction = "url";
        }
    }

    /**
     * All devices are treated as test devices.
     * @param context
     *            Application context.
     * @return always true.
     */
    public static boolean isTestDevice(Context context) {
        // The context is not consulted.
        return true;
    }

    /**
     * NetAd does not have test device, leave this method as it is.
     * @param testDeviceList
     *            List of test devices.
     */
    public static void setTestDevices(String[] testDeviceList) {
    }

    /**
     * Get MUSIC_TAG of the application user.
     * 
     * @return MUSIC_TAG of the application user.
     */
    public static String[] getMusicTag() {
        return mMusicTag;
    }

    /**
     * Set MUSIC_TAG of the application user.
     * 
     * @param musicTag
     *            MUSIC_TAG of the application user.
     * @return true if the MUSIC_TAG is set (musicTag.length == MUSIC_TAG_MAX). any null-object is changed to "".
     */
    public static boolean setMusicTag(String[] musicTag) {
        if (musicTag == null) {
            return false;
        }

        // Exactly MUSIC_TAG_MAX (3) entries are required. Otherwise false is returned and the
        // previous tags are kept. The caller's array is rewritten in place and stored by
        // reference. For example, "Hip Hop" becomes "Hip+Hop". If encoding fails partway, earlier
        // entries are already rewritten but mMusicTag is unchanged.
        if (musicTag.length == MUSIC_TAG_MAX) {
            for (int i = 0; i < MUSIC_TAG_MAX; i++) {
                if (musicTag[i] == null) {
                    // A null entry becomes "", which addKey then skips, so no parameter is sent
                    // for it.
                    musicTag[i] = "";
                } else {
                    try {
                        musicTag[i] = URLEncoder.encode(musicTag[i], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            mMusicTag = musicTag;
            return true;
        }
        return false;
    }

    /**
     * Get keywords.
     * 
     * @return keywords.
     */
    public static String getKeywords() {
        return mKeywords;
    }

    /**
     * Set keywords.
     * 
     * @param keywords
     */
    public static void setKeywords(String keywords) {
        // Keywords are stored as given. Unlike music tags, they are not URL-encoded before being
        // appended to the query.
        mKeywords = keywords;
    }

    /**
     * Get IP address
     * 
     * @return IP address, null if errors were encountered in obtaining it
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress address = inetAddresses.nextElement();
                        String hostAddress = address.getHostAddress();
                        // Wildcard, loopback and link-local addresses are skipped. The first other
                        // address in interface order is returned, which may be an IPv6 address.
                        if (hostAddress != null && !address.isAnyLocalAddress() && !address.isLoopbackAddress()
                                && !address.isLinkLocalAddress()) {
                            return hostAddress;
                        }
                    }
                }
            } else {
                if (NetAd.isDebuggable()) {
                    Log.d(NetAd.TAG, "Not found interfaces.");
                }
            }
        } catch (SocketException e) {
            Log.e(NetAd.TAG, "can not get network interfaces: " + e.getMessage());
        }

        return null;
    }
}
