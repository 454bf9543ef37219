/*
 * Reads the device's advertising id through Google Play services and returns it together with its
 * limit-ad-tracking flag. It returns a fallback AdvertisingInfo, with tracking limited, when Play
 * services are unavailable, the lookup throws, or no id comes back.
 */
package app.tracking

import android.content.Context
import app.advertising.AdvertisingInfoProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.slf4j.LoggerFactory

class AdvertisingIdProvider(private val context: Context) : AdvertisingInfoProvider {

    companion object {
        private val logger = LoggerFactory.getLogger(AdvertisingIdProvider::class.java)
    }


    override fun getAdvertisingInfo(): AdvertisingInfoProvider.AdvertisingInfo {
        val adInfo = try {
            // Any availability result other than SUCCESS skips the client call entirely and goes
            // straight to the fallback.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

        // A result whose id is null also falls through to the fallback, so the caller never
        // receives a null id.
        return adInfo?.run {
            id?.let {  AdvertisingInfoProvider.AdvertisingInfo(it, isLimitAdTrackingEnabled) }
        } ?: AdvertisingInfoProvider.AdvertisingInfo("", true)
    }
}
