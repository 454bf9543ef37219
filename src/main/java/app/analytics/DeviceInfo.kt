/*
 * Builds device labels for analytics: a display name from the Bluetooth name setting or, failing
 * that, manufacturer plus model, both reduced to ASCII without newlines, and a stored device id
 * with a fixed fallback. Each lookup swallows its failure and returns a default instead of
 * throwing.
 */
package app.analytics

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.crypto.DeviceIds
import app.crypto.PrefsException
import java.text.Normalizer
import org.slf4j.LoggerFactory

object DeviceInfo {
    private val logger = LoggerFactory.getLogger(DeviceInfo::class.java)

    /**
     * Hyphens become spaces, NFD splits accented letters into base letter plus combining mark,
     * then all non-ASCII is dropped, so "Café-TV" becomes "Cafe TV".
     */
    private fun stripAccents(s: String): String {
        return Normalizer.normalize(s.replace('-', ' '), Normalizer.Form.NFD)
            .replace("[^\\p{ASCII}]".toRegex(), "")
    }

    private fun removeNewlines(s: String): String {
        return s.replace("\n", "")
    }

    fun getBluetoothName(context: Context): String {
        var result = "undef"
        try {
            var bluetoothName: String? = ""
            try {
                bluetoothName = Settings.Secure.getString(
                    context.contentResolver,
                    "bluetooth_name"
                )
            } catch (e: Exception) {
            }
            // A null or empty setting falls back to manufacturer and model; any other exception
            // leaves "undef".
            if (bluetoothName != null && bluetoothName.isNotEmpty()) {
                result = removeNewlines(stripAccents(bluetoothName))
            } else {
                result = getDeviceName()
            }
        } catch (e: Exception) {
        }
        return result
    }

    fun getDeviceId(context: Context): String {
        val deviceId = try {
            DeviceIds.getStoredDeviceId(context)
        } catch (exception: PrefsException) {
            "12345678"
        }

        return deviceId
    }

    fun getDeviceName(): String {
        var deviceName = "undef"
        try {
            deviceName = removeNewlines(stripAccents(Build.MANUFACTURER + " " + Build.MODEL))
        } catch (e: Exception) {
        }
        return deviceName
    }
}
