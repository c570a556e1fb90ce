package hu.sytalin.doculex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvetor.basestarter.bl.PrefManager;

/**
 * The "sync only over wifi" setting and the connection checks that honour it.
 */
public class WifiStatusHelper {

    private WifiStatusHelper() {
    }

    /**
     * The stored setting; false (any network) until the user has changed it.
     */
    public static boolean isWifiNeeded() {
        return PrefManager.getInstance().getBooleanFromPreferences(PrefManager.SETTINGS_WIFI, false);
    }

    public static void updateSettings(boolean isWifiNeeded) {
        PrefManager.getInstance().addToPreferences(PrefManager.SETTINGS_WIFI, isWifiNeeded);
    }

    public static boolean hasInternetConnection(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when there is a connection and, if the setting asks for wifi, it is a wifi connection.
     */
    public static boolean isConnectionOK(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return !isWifiNeeded() || networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }
}
