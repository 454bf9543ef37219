/*
 * Reports the phone's network state: operator and SIM codes, the Wi-Fi SSID, and whether Wi-Fi,
 * Ethernet, roaming or airplane mode are on. Static methods call getInstance, which keeps one
 * helper holding the application context, and that helper fetches each system manager on first use
 * and caches it. A missing manager or NetworkInfo makes the methods return null, false or "00000",
 * the code used throughout for no operator. getCachedSimCode keeps the last good SIM code in the
 * "services.common" store and returns it when no current code can be read.
 */
package app.crypto;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import config.SingletonProvider;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkInfoHelper {
  private static final Logger logger = LoggerFactory.getLogger(NetworkInfoHelper.class);
  /**
   * The static instance holds only an application context, which lives as long as the process.
   */
  @SuppressLint("StaticFieldLeak")
  private static NetworkInfoHelper instance = null;
  private final Context context;
  /**
   * These three managers start null and are filled by their getters on the first call.
   */
  private ConnectivityManager connectivityManager;
  private TelephonyManager telephonyManager;
  private WifiManager wifiManager;

  private NetworkInfoHelper(Context context) {
    this.context = context;
  }

  @Nullable
  private ConnectivityManager getConnectivityManager() {
    if (connectivityManager == null) {
      connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    return connectivityManager;
  }

  @Nullable
  @RequiresPermission(ACCESS_NETWORK_STATE)
  private NetworkInfo getEthernetNetworkInfo() {
    ConnectivityManager connectivityManager = getConnectivityManager();
    if (connectivityManager == null) {
      return null;
    }
    return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
  }

  public static NetworkInfoHelper getInstance(Context context) {
    // Callers may pass any Context; only its application context is kept.
    Context             applicationContext  = context.getApplicationContext();
    NetworkInfoHelper instanceToReturn      = instance;
    // A new helper, with empty manager caches, replaces the old one when the application context
    // is a different object by reference.
    if (instanceToReturn == null || instance.context !=
        applicationContext) {
      instanceToReturn = (instance = new NetworkInfoHelper(
          applicationContext));
    }
    return instanceToReturn;
  }

  @SuppressLint("PrivateApi")
  public static String getOperatorCode(@NonNull Context context) {
    TelephonyManager telephonyManager = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    // Returned only when no TelephonyManager is available.
    String           operator         = "00000";

    if (telephonyManager != null) {
      // On CDMA phones the home operator is read from the system property
      // ro.cdma.home.operator.numeric through SystemProperties.get, called by reflection. The
      // static method ignores the receiver passed to invoke, and any failure falls back to
      // getNetworkOperator.
      if (TelephonyManager.PHONE_TYPE_CDMA == telephonyManager.getPhoneType()) {
        try {
          Class                      c          = Class.forName("android.os.SystemProperties");
          Method                     get        = c.getMethod("get", String.class);
          operator = (String)get.invoke(c, "ro.cdma.home.operator.numeric");
        } catch (final Exception e) {
          operator = telephonyManager.getNetworkOperator();
        }
      } else {
        operator = telephonyManager.getNetworkOperator();
      }
    }

    return operator;
  }

  public static String getCachedSimCode(@NonNull Context context) {
    Context applicationContext = context.getApplicationContext();

    // The previously saved code, or "00000" when none was saved.
    String oldCode = SingletonProvider.getService(applicationContext).getString("services.common", "simcode", "00000");
    try {
      String newCode = getSimOperatorCode(applicationContext);
      // Only a real code replaces the stored one. For example, with no SIM getSimOperatorCode
      // gives "00000", so the code saved by an earlier call is returned instead. Any Throwable is
      // swallowed and also gives the saved code.
      if (newCode != null && newCode.length() > 0 && !newCode.equals("00000")) {
        SingletonProvider.getService(applicationContext).putString("services.common", "simcode", newCode);
        return newCode;
      }
    } catch (final Throwable ex) {
    }

    return oldCode;
  }

  @RequiresPermission(ACCESS_WIFI_STATE)
  public static String getWifiSsid(@NonNull Context context) {
    WifiManager wifiManager = getInstance(context).getWifiManager();
    if (wifiManager == null) {
      return null;
    }
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiInfo == null) {
      return null;
    }
    return wifiInfo.getSSID();
  }

  public static String getSimOperatorCode(@NonNull Context context) {
    TelephonyManager telephonyManager = getInstance(context).getTelephonyManager();
    if (telephonyManager == null) {
      return "00000";
    }
    String code          = telephonyManager.getSimOperator();
    int    networkState  = telephonyManager.getSimState();

    // Only the READY and UNKNOWN states keep the operator code; any other state, such as an absent
    // SIM, turns it into "00000".
    if (networkState != TelephonyManager.SIM_STATE_READY && networkState != TelephonyManager.SIM_STATE_UNKNOWN) {
      code = "00000";
    }

    // A null or empty operator string also maps to "00000", so this method never returns null.
    if (code != null && code.length() > 0) {
      return code;
    }

    return "00000";
  }

  @Nullable
  private TelephonyManager getTelephonyManager() {
    if (telephonyManager == null) {
      telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    return telephonyManager;
  }

  @SuppressLint("WifiManagerPotentialLeak")
  @Nullable
  private WifiManager getWifiManager() {
    if (wifiManager == null) {
      wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }
    return wifiManager;
  }

  @Nullable
  @RequiresPermission(ACCESS_NETWORK_STATE)
  private NetworkInfo getWifiNetworkInfo() {
    ConnectivityManager connectivityManager = getConnectivityManager();
    if (connectivityManager == null) {
      return null;
    }
    return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  }

  @RequiresPermission(ACCESS_NETWORK_STATE)
  public static boolean isEthernetConnected(@NonNull Context context) {
    // No ConnectivityManager or no Ethernet NetworkInfo counts as not connected.
    NetworkInfo networkInfo = getInstance(context).getEthernetNetworkInfo();
    if (networkInfo == null) {
      return false;
    }
    return networkInfo.isConnected();
  }

  public static boolean isNetworkRoaming(@NonNull Context context) {
    TelephonyManager telephonyManager = getInstance(context).getTelephonyManager();
    if (telephonyManager == null) {
      return false;
    }
    if (telephonyManager.isNetworkRoaming()) {
      return true;
    }
    return false;
  }

  public static boolean isAirplaneModeOn(@NonNull Context context) {
    // The airplane-mode key from Settings.Global is read through Settings.System; a missing
    // setting reads as 0, and only 1 counts as on.
    return Settings.System.getInt(context.getApplicationContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
  }

  @RequiresPermission(ACCESS_NETWORK_STATE)
  public static boolean isWifiConnected(@NonNull Context context) {
    // Same pattern as isEthernetConnected, for the Wi-Fi network type.
    NetworkInfo networkInfo = getInstance(context).getWifiNetworkInfo();
    if (networkInfo == null) {
      return false;
    }
    return networkInfo.isConnected();
  }

  public static boolean isWifiEnabled(@NonNull Context context) {
    WifiManager wifiManager = getInstance(context).getWifiManager();
    if (wifiManager == null) {
      return false;
    }
    return wifiManager.isWifiEnabled();
  }
}
