/*
 * Collects what events report about the sending device: init reads brand, model and OS version
 * from Build once and keeps the application context, through which the later lookups reach the
 * telephony and connectivity services. Before init the context is null, so both mobile codes are
 * null and the network type is OFF.
 */
package analytics3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device the events come from. The network type and mobile codes are read on every call.
 */
class DeviceInfo {
    String brand;
    String model;
    String osName;
    String osVersion;
    private Context context;

    void init(Context context) {
        this.context = context.getApplicationContext();
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.osName = "Android";
        this.osVersion = Build.VERSION.RELEASE;
    }

    /** The first three digits of the network operator, or null without one. */
    String getMobileCountryCode() {
        String operator = getNetworkOperator();
        // Example: operator "310260" gives "310"; a two-digit operator such as "31" is too short
        // and gives null.
        return operator == null || operator.length() < 3 ? null : operator.substring(0, 3);
    }

    /** The digits after the country code, or null without an operator. */
    String getMobileNetworkCode() {
        String operator = getNetworkOperator();
        // For "310260" this gives "260"; an operator of exactly three digits has nothing after the
        // country code, so the result is null.
        return operator == null || operator.length() <= 3 ? null : operator.substring(3);
    }

    NetworkType getNetworkType() {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null
                : manager.getNetworkCapabilities(manager.getActiveNetwork());
        // A missing context, connectivity service or active network all end here as OFF.
        if (capabilities == null) {
            return NetworkType.OFF;
        }
        // The checks run in this order, so a VPN over Wi-Fi reports VPN, and a network with both
        // Wi-Fi and cellular reports WIFI.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return NetworkType.VPN;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.CELLULAR;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)) {
            return NetworkType.SATELLITE;
        }
        return NetworkType.OFF;
    }

    private String getNetworkOperator() {
        TelephonyManager manager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getNetworkOperator();
        // An empty operator string becomes null, so both code getters treat it as having no
        // operator.
        return operator == null || operator.isEmpty() ? null : operator;
    }
}
