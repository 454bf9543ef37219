package drm2

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Manages the DRM licenses of media streams.
 */
interface LicenseManager {

    /**
     * Releases the license of the given [mediaStream].
     * Applications must call this when they are finished using a license.
     */
    @AnyThread
    fun releaseLicense(mediaStream: MediaStream)

    /**
     * Observe a given [entitlementId].
     */
    fun observeEntitlement(mediaStream: MediaStream, entitlementId: String?): LiveData<DataResult<LicenseDuration, OfflineLicenseException>>

    /**
     * Return the key id associated to this [mediaStream]'s content DRM offline session license.
     *
     * key id is a byte array that is used to renew or release an offline license.
     *
     * @param mediaStream The media stream description for which the offline license key must be retrieved.
     * @param updateLicenseIfExpired true to update the license if it is expired.
     * @return offline license key id to be used in media player in order to access content.
     *         - null if anything went wrong.
     */
    @AnyThread
    fun getOfflineLicenseKeySetId(mediaStream: MediaStream, updateLicenseIfExpired: Boolean): ByteArray?

    /**
     * Renew an already acquired offline drm license.
     *
     * @param mediaStream the media stream that contains the offline license to renew.
     * @param offlineLicenseKeySetId byte array that contains the key of the offline license to renew.
     * @param licenseStatus the current status of the license.
     * @return The remaining duration during which this offline license is usable.
     * @throws OfflineLicenseException if the license could not be renewed.
     */
    @AnyThread
    @Throws(OfflineLicenseException::class)
    fun renewOfflineLicense(mediaStream: MediaStream?, offlineLicenseKeySetId: ByteArray?, licenseStatus: LicenseDuration?): LicenseDuration

    /**
     * Returns an Entitlement Token that grants access to the resource designated by [entitlementId].
     */
    @WorkerThread
    @Throws(EntitlementException::class)
    fun fetchEntitlementToken(mediaStream: MediaStream, entitlementId: String?): String
}
