package app.offline.license

import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import app.network.cookie.CustomDataInterceptor
import okhttp3.OkHttpClient

/**
 * Fetches and reads offline Widevine licences: the licence request goes to [licenseUrl] with the
 * entitlement token set by [setToken] as its CustomData header.
 */
class LicenseKeyStore(httpClient: OkHttpClient, userAgent: String, private val licenseUrl: String) {

    private val customDataInterceptor = CustomDataInterceptor()

    private val dataSourceFactory = OkHttpDataSource.Factory(
        httpClient.newBuilder().addInterceptor(customDataInterceptor).build()
    ).setUserAgent(userAgent)

    /**
     * The token sent with the next licence requests; an empty one sends none.
     */
    fun setToken(token: String) {
        customDataInterceptor.setCustomData(token)
    }

    /**
     * Reads the DRM data of the DASH stream at [uri] and downloads an offline licence for it.
     *
     * @return the key set id of the licence
     */
    @WorkerThread
    fun fetchKeySetId(uri: String): ByteArray {
        val dataSource = dataSourceFactory.createDataSource()
        val manifest = DashUtil.loadManifest(dataSource, Uri.parse(uri))
        val format = DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
            ?: throw IllegalStateException("no DRM data in $uri")
        val helper = newHelper()
        try {
            return helper.downloadLicense(format)
        } finally {
            helper.release()
        }
    }

    /**
     * The playback and licence durations left on the licence [keySetId], in seconds.
     */
    @WorkerThread
    fun remainingDurationsSec(keySetId: ByteArray): Pair<Long, Long> {
        val helper = newHelper()
        try {
            val durations = helper.getLicenseDurationRemainingSec(keySetId)
            return Pair(durations.first, durations.second)
        } finally {
            helper.release()
        }
    }

    private fun newHelper() =
        OfflineLicenseHelper.newWidevineInstance(licenseUrl, true, dataSourceFactory, DrmSessionEventListener.EventDispatcher())
}
