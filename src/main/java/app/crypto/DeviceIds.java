/*
 * Works out one device identifier and keeps it both in a process-wide cache and in the
 * "services.common" store. getDeviceId and getStoredDeviceId go through loadIdentifiers, which
 * gathers the stored ID, the Android ID, the installation ID from InstallationId and the hardware
 * serial, then picks the first usable one and saves it. getAndroidId checks the platform value
 * against the stored "Device.AID" through resolveStoredValue. A mismatch clears the identifiers
 * and throws PrefsException, and getDeviceId answers that with one retry.
 */
package app.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.parc.request.StringUtils;

import config.BoolResource;
import config.SingletonProvider;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceIds {
  private static final Logger logger                 = LoggerFactory.getLogger(DeviceIds.class);
  /**
   * A platform Android ID equal to any entry here is treated as if none were reported.
   */
  private static final String[] invalidAndroidIds    = new String[] {"9774d56d682e549c"};
  /**
   * Shared by all static methods; a null field means that identifier has not been loaded yet.
   */
  private static final IdCache  cache                = new IdCache();

  public static String getAndroidId(Context context) throws PrefsException {
    if (cache.androidId == null) {
      cache.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // Set to null so that resolveStoredValue falls back to the stored value instead of saving
      // this one.
      if (Arrays.asList(invalidAndroidIds).contains(cache.androidId)) { cache.androidId = null; }

      cache.androidId = resolveStoredValue(context, "Device.AID", cache.androidId);
    }

    return cache.androidId;
  }

  public static String getModel() {
    return Build.MODEL;
  }

  public static String getBuildDisplay() {
    return Build.DISPLAY;
  }

  @SuppressLint("HardwareIds")
  @Nullable
  @WorkerThread
  private static String getSerial(@NonNull Context context) {
    // A boolean resource switches serial reading on or off; when it is off, the method returns
    // null.
    boolean allowSerial = context.getResources().getBoolean(BoolResource.resourceId);
    String serial = null;

    if (allowSerial) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        serial = Build.SERIAL;
      } else {
        try {
          // On API 26 and later this throws SecurityException without the needed permission, and
          // the serial then stays null.
          serial = Build.getSerial();
        } catch (SecurityException ignored) {
        }
      }
    }

    // Empty values and "unknown" in any letter case give null, so loadIdentifiers moves on to the
    // next candidate.
    return (!StringUtils.isNullOrEmpty(serial) && !serial.toLowerCase(Locale.US).equals("unknown")) ? serial : null;
  }

  @WorkerThread
  @Nullable
  public static String getDeviceId(Context context) {
    String deviceId;

    try {
      deviceId = getStoredDeviceId(context);
    } catch (PrefsException e) {
      // When the first failure comes from resolveStoredValue, resetIdentifiers has already cleared
      // the cache and the stored keys, so this retry re-reads the current Android ID and stores
      // it. A second failure returns null.
      try {
        deviceId = getStoredDeviceId(context);
      } catch (PrefsException pe2) {
        deviceId = null;
      }
    }

    return (deviceId == null || deviceId.isEmpty()) ? null : deviceId;
  }

  public static String getStoredDeviceId(Context context) throws PrefsException {
    // This check runs without the lock; loadIdentifiers repeats its checks under synchronization.
    if (cache.deviceId == null) {
      loadIdentifiers(context);
    }
    return cache.deviceId;
  }

  private synchronized static IdCache loadIdentifiers(Context context) throws PrefsException {
    if (cache.deviceId == null) { cache.deviceId = SingletonProvider.getService(context).getString("services.common", "Device.ID", null); }
    if (cache.androidId == null) { cache.androidId = getAndroidId(context); }

    if (cache.installationId == null) { cache.installationId = InstallationId.getInstallationId(context); }

    if (cache.serial == null) { cache.serial = getSerial(context); }

    // Preference order is serial, Android ID, installation ID, then the fixed
    // "generic_error_device_id", and blank strings are skipped. For example, with no serial and
    // Android ID "abc", the ID becomes "abc" and is saved under "Device.ID", so later loads read
    // it back first.
    if (cache.deviceId == null || cache.deviceId.trim().equalsIgnoreCase("")) {
      if (cache.serial != null) { cache.deviceId = cache.serial; } else if (cache.androidId != null && !cache.androidId.trim().equalsIgnoreCase("")) { cache.deviceId = cache.androidId; } else if (cache.installationId != null && !cache.installationId.trim().equalsIgnoreCase("")) { cache.deviceId = cache.installationId; } else { cache.deviceId = "generic_error_device_id"; }

      SingletonProvider.getService(context).putString("services.common", "Device.ID", cache.deviceId);
    }

    return cache;
  }

  /**
   * The cached serial is kept, and InstallationId keeps its own copy, so the next load gets the
   * same installation ID.
   */
  public static void resetIdentifiers(Context context) {
    cache.deviceId = null;
    cache.androidId = null;
    cache.installationId = null;

    SingletonProvider.getService(context).remove("services.common", "Device.ID", "Device.AID");
  }

  // A value that differs from the stored one is treated as spoofed and resets all identifiers.
  private static String resolveStoredValue(Context context, String key, String value) throws PrefsException {
    String storedValue = SingletonProvider.getService(context).getString("services.common", key, null);

    // Examples: stored "a" with value "b" resets and throws; stored null with value "b" saves "b";
    // equal values pass unchanged.
    if (storedValue != null && value != null && !storedValue.equals(value)) {
      resetIdentifiers(context);
      throw new PrefsException(key + " value is spoofed");
    } else if (storedValue == null && value != null) { SingletonProvider.getService(context).putString("services.common", key, value); }

    // With a null value the stored one wins, so a missing platform ID still gives the earlier one.
    if (storedValue != null && value == null) { return storedValue; } else { return value; }
  }

  public static class IdCache {
    public String deviceId       = null;
    public String serial         = null;
    public String androidId      = null;
    public String installationId = null;
  }
}
