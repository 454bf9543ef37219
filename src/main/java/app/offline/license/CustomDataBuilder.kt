package app.offline.license

import android.content.Context
import android.text.TextUtils
import com.dalrera.android.tv.v2.model.MediaStream
import drm2.EntitlementException

/**
 * Custom data builder
 */
object CustomDataBuilder {
    /**
     * Build custom data from the media stream and entitlement info
     *
     * @param appContext Application context
     * @param isTablet is tablet device or not
     * @param entitlementId The entitlement
     * @param streamType The type of the stream requested
     * @param accountId The account to request the entitlement with
     * @param prefetch Is a prefetch call
     *
     * @return The customData value
     */
    @JvmStatic
    @Throws(EntitlementException::class)
    fun buildCustomData(logger: org.slf4j.Logger?, appContext: Context, isTablet: Boolean, deviceId: String, deviceName: String, deviceOsVersion: String, entitlementId: String?, token: String?, streamType: MediaStream.ContentType?, appId: String?, accountId: String?, prefetch: Boolean?): String {
        val buffer = StringBuffer()

        // Device id
        buffer.append("deviceId=")
        buffer.append(deviceId)
        buffer.append("&deviceName=")
        buffer.append(deviceName)

        // Device type
        buffer.append("&deviceType=")
        buffer.append(getDeviceType(isTablet))

        // Os Name
        buffer.append("&osName=")
        buffer.append("Android")

        // Os Version
        buffer.append("&osVersion=")
        buffer.append(deviceOsVersion)

        // Resolution
        buffer.append("&resolution=")
        buffer.append(getScreenResolution(appContext))

        // Description
        buffer.append("&description=")
        buffer.append("Android")

        // Content id
        if (entitlementId != null) {
            buffer.append("&entitlementId=")
            buffer.append(entitlementId)
        } else if (streamType == MediaStream.ContentType.OTG || streamType == MediaStream.ContentType.VOD) {
            // Checked before the token, so a missing entitlement id is reported even when the
            // token is also empty.
            throw EntitlementException("entitlementId is required for OTG/VOD contents")
        }

        // Stream type
        if (streamType != null) {
            // OTG and any other unlisted type add no type parameter; LIVE is sent as LIVEOTT.
            when (streamType) {
                MediaStream.ContentType.LIVE -> buffer.append("&type=LIVEOTT")
                MediaStream.ContentType.LIVE_RESTART -> buffer.append("&type=RESTART")
                MediaStream.ContentType.REPLAY -> buffer.append("&type=REPLAY")
                MediaStream.ContentType.NPVR -> buffer.append("&type=NPVR")
                MediaStream.ContentType.VOD -> buffer.append("&type=VOD")
                else -> {}
            }
        }

        // App ID
        if (appId != null) {
            buffer.append("&appId=")
            buffer.append(appId)
        }

        // Account ID
        if (accountId != null) {
            buffer.append("&accountId=")
            buffer.append(accountId)
        }

        // Token type
        buffer.append("&tokenType=castoken")
        // Null or empty token both throw; the partly built string is dropped.
        if(TextUtils.isEmpty(token)) {
            throw EntitlementException("No tokenSSO available for CustomData")
        } else {
            buffer.append("&tokenSSO=")
            buffer.append(token)
        }

        // Prefetch
        prefetch?.let {
            buffer.append("&prefetch=")
            buffer.append(it.toString())
        }

        val result = buffer.toString()

        return result
    }

    /**
     * Get the current resolution of the screen
     *
     * @param context The application context
     *
     * @return The resolution as a string
     */
    @JvmStatic
    fun getScreenResolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        // Height comes first, and the values follow the current orientation: a 1080x2400 portrait
        // screen gives "2400x1080".
        return metrics.heightPixels.toString() + "x" + metrics.widthPixels
    }

    /**
     * Get the current device type
     *
     * @param isTablet is table device or not
     *
     * @return The device type
     */
    @JvmStatic
    fun getDeviceType(isTablet: Boolean): String {
        return if (isTablet) {
            "TABLETTE"
        } else {
            "MOBILE"
        }
    }
}
