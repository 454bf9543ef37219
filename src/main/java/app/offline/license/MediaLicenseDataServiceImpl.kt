/*
 * Manages offline DRM licenses for one download: it builds the custom-data request string, fetches
 * a key set id through LicenseKeyStore, and records that id with its remaining lifetime in
 * LicenseCacheStore, keyed by stream URI. The cache is loaded from disk on the disk executor when
 * the service is built, and fresh licenses are fetched on the network executor or a coroutine.
 * requestLicenseSync sets the key store token, fetches the key set id, then calls
 * storeLicenseWithDuration, which reads its durations and saves the entry through
 * renewOfflineLicense.
 */
package app.offline.license

import android.content.Context
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.C
import licensekeys.LicenseCacheEntry
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.offline.licenseCache.LicenseCacheStore
import drm2.EntitlementException
import drm2.LicenseDuration
import drm2.LicenseManager
import drm2.OfflineLicenseException
import app.executor.TaskExecutors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * Custom LicenceManager for Offline
 */
class MediaLicenseDataServiceImpl(private val context: Context, private val config: ExoMediaLicenseConfig,
                            private val callback: DownloadTask, private val appExecutors: TaskExecutors) : LicenseManager {

    private val licenseCache: LicenseCacheStore = LicenseCacheStore(context, appExecutors)
    private val keyStore: LicenseKeyStore = LicenseKeyStore(callback.downloadContent, config.userAgent, config.widevineLicenseUrl)

    init {
        // The load runs asynchronously, so a cache lookup made right after construction can find
        // no entry yet.
        appExecutors.diskExecutor.execute(initCache(this))
    }

    override fun releaseLicense(mediaStream: MediaStream) {
        // A stream without a URI has no cache key, so nothing is removed.
        mediaStream.streamUri?.let {
            licenseCache.removeLicenseCache(it)
        }
    }

    @AnyThread
    @Throws(OfflineLicenseException::class)
    override fun renewOfflineLicense(mediaStream: MediaStream?, offlineLicenseKeySetId: ByteArray?, licenseStatus: LicenseDuration?): LicenseDuration {
        if(offlineLicenseKeySetId != null && licenseStatus != null && mediaStream != null) {
            val streamUri = mediaStream.streamUri
            if (streamUri != null) {
                // The expiry is stored as an absolute time, now plus the shorter of the two
                // remaining durations.
                licenseCache.putLicenseCache(LicenseCacheEntry(streamUri, offlineLicenseKeySetId, expiryTimeMillis(licenseStatus), minDurationMillis(licenseStatus)))
                return licenseStatus
            }
        }
        // A missing id, duration, stream or stream URI all end here.
        throw OfflineLicenseException()
    }

    override fun observeEntitlement(mediaStream: MediaStream, entitlementId: String?): LiveData<DataResult<LicenseDuration, OfflineLicenseException>> {
        val result = MutableLiveData<DataResult<LicenseDuration, OfflineLicenseException>>()

        // The LiveData is returned at once; its value is posted later from the network thread,
        // either as a duration or as an exception.
        appExecutors.networkExecutor.execute(loadLicenseAsync(result, this, mediaStream, entitlementId))

        return result
    }

    @Throws(EntitlementException::class)
    override fun fetchEntitlementToken(mediaStream: MediaStream, entitlementId: String?): String {
        // The download id is passed as the token, so buildCustomData throws EntitlementException
        // when it is empty; the app id is fixed to "android", with no account and prefetch set to
        // false.
        val customDataStr = CustomDataBuilder.buildCustomData(LOG, context,
            config.isTablet,
            config.customDataDeviceId, config.customDataDeviceName, Build.VERSION.RELEASE,
            entitlementId, callback.downloadId, mediaStream.type, "android", null, false)

        return customDataStr
    }

    @AnyThread
    override fun getOfflineLicenseKeySetId(mediaStream: MediaStream, updateLicenseIfExpired: Boolean): ByteArray? {
        mediaStream.streamUri?.let {
            licenseCache.getLicenseCache(it)?.let {
                if (updateLicenseIfExpired) {
                    // Check if due to expire and request a new license
                    // Consider expired if we are within 20% of the playback time from expiring
                    val expired = System.currentTimeMillis() + it.playbackDurationMillis * 0.2 > it.expiry
                    // For a 3,600,000 ms playback duration, 20% is 720,000 ms, so the license
                    // counts as expired once less than 12 minutes remain before its expiry. The
                    // refresh runs in the background, and the current key set id is still
                    // returned.
                    if (expired && config.prefetchLicenseBeforeExpiration) {
                        CoroutineScope(Dispatchers.IO).launch {
                            requestLicenseSync(mediaStream, mediaStream.entitlementId)
                        }
                    }
                }
                return it.keySetId
            }
        }
        return null
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(MediaLicenseDataServiceImpl::class.java)

        private fun initCache(service: MediaLicenseDataServiceImpl) = Runnable {
            service.licenseCache.loadLicenseCaches()
        }

        private fun loadLicenseAsync(result: MutableLiveData<DataResult<LicenseDuration, OfflineLicenseException>>, service: MediaLicenseDataServiceImpl, mediaStream: MediaStream, entitlementId: String?): Runnable = Runnable {
            try {
                // requestLicenseSync wraps every Exception it meets in OfflineLicenseException, so
                // this catch receives those failures.
                result.postValue(DataResult(service.requestLicenseSync(mediaStream, entitlementId)))
            } catch (e: OfflineLicenseException) {
                result.postValue(DataResult(e))
            }
        }

        private fun minDurationMillis(duration: LicenseDuration): Long {
            // An unset duration counts as unlimited, so the shorter set one wins; if both are
            // unset the result is 0. For example, playback 3600 s and expiry 86400 s give
            // 3,600,000 ms.
            return (min(
                    duration.playbackDurationSec.takeUnless { it == C.TIME_UNSET } ?: Long.MAX_VALUE,
                    duration.expiryDurationSec.takeUnless { it == C.TIME_UNSET } ?: Long.MAX_VALUE
            ).takeUnless { it == Long.MAX_VALUE } ?: 0L) * 1000
        }

        private fun expiryTimeMillis(duration: LicenseDuration): Long {
            return System.currentTimeMillis() + minDurationMillis(duration)
        }
    }

    @WorkerThread
    fun requestLicenseSync(mediaStream: MediaStream, entitlementId: String?): LicenseDuration {
        return try {
            val streamUri = mediaStream.streamUri
            // This throw is inside the try, so it is wrapped again like any other failure.
            if (streamUri != null) {
                // The token must be set before fetchKeySetId, which uses it for the license
                // request.
                keyStore.setToken(fetchEntitlementToken(mediaStream, entitlementId))
                storeLicenseWithDuration(mediaStream, keyStore.fetchKeySetId(streamUri.toString()))
            } else throw OfflineLicenseException()
        } catch (e: Exception) {
            throw OfflineLicenseException(e)
        }
    }

    @AnyThread
    @Throws(OfflineLicenseException::class)
    fun storeLicenseWithDuration(mediaStream: MediaStream?, offlineLicenseKeySetId: ByteArray?): LicenseDuration {
        return if (offlineLicenseKeySetId == null || mediaStream == null || mediaStream.streamUri == null) {
            throw OfflineLicenseException()
        } else {
            try {
                // Reset the token before reading the remaining durations of the stored license
                keyStore.setToken("")
                val remainingDurations = keyStore.remainingDurationsSec(offlineLicenseKeySetId)
                // Saving goes through renewOfflineLicense so that the new license is written to
                // the cache with its computed expiry.
                return renewOfflineLicense(mediaStream, offlineLicenseKeySetId, LicenseDuration(remainingDurations.first, remainingDurations.second))
            } catch (e: OfflineLicenseException) {
                // This rethrow keeps an OfflineLicenseException from being wrapped a second time
                // by the general catch below.
                throw e
            }
            catch (e: Exception) {
                throw OfflineLicenseException(e)
            }
        }
    }
}
