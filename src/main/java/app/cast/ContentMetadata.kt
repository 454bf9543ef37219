package app.cast

import com.dalrera.android.tv.v2.model.MediaStream
import com.google.gson.annotations.SerializedName
import org.slf4j.LoggerFactory

/**
 * Field values are written under their SerializedName keys. duration defaults to -1, while the cast
 * fields and contentId default to empty strings instead of null.
 */
class ContentMetadata {

    /**
     * Read-only and identical for every instance, unlike the other fields.
     */
    @field:SerializedName("apiVersion")
    val apiVersion: String = "2.3"

    /**
     * if vod or replay: start datetime of content in epoch millisec
     * if live:          start datetime of program in epoch millisec
     */
    @field:SerializedName("startDate")
    var startDate: Long? = null

    /**
     * if vod or replay: end datetime of content in epoch millisec
     * if live:          end datetime of program in epoch millisec
     */
    @field:SerializedName("endDate")
    var endDate: Long? = null

    /**
     * duration of content or record in millisec, -1 when unknown
     */
    @field:SerializedName("duration")
    var duration: Long = -1L

    /**
     * if live:          service id of the current playing channel
     */
    @field:SerializedName("channelServiceId")
    var channelServiceId: String? = null

    /**
     * name of the current playing channel, or of the store for vod
     */
    @field:SerializedName("channelName")
    var channelName: String? = null

    /**
     * if live:          epgId of the current playing channel
     */
    @field:SerializedName("channelEpgId")
    var channelEpgId: String? = null

    /**
     * groupId of the current content
     */
    @field:SerializedName("groupId")
    var groupId: String? = null

    /**
     * if vod: storeId of the current content
     */
    @field:SerializedName("storeId")
    var storeId: String? = null

    /**
     * offerId of the current content
     */
    @field:SerializedName("offerId")
    var offerId: String? = null

    /**
     * from the current channel
     */
    @field:SerializedName("isLimited")
    var isLimited: Boolean = false

    /**
     * from current media stream selected.
     *
     * expected values:
     * - vod:      "vod"
     * - replay:   "catchup"
     * - live:     "live"
     * - radio:    "radio"
     * - npvr:     "npvr"
     * - other:    "other"
     */
    @field:SerializedName("serviceType")
    var serviceType: String? = null

    /**
     * from playback options
     */
    @field:SerializedName("ascId")
    var ascId: String? = null

    /**
     * from playback options
     */
    @field:SerializedName("profileId")
    var profileId: String? = null

    /**
     * from playback options
     */
    @field:SerializedName("applicationIdentities")
    var applicationIdentities: List<Any>? = null

    /**
     * operating system name ("android")
     */
    @field:SerializedName("originOsName")
    var originOsName: String? = null

    /**
     * from Build.VERSION.RELEASE
     */
    @field:SerializedName("originOsVersionName")
    var originOsVersionName: String? = null

    /**
     * application name from resources
     */
    @field:SerializedName("originAppName")
    var originAppName: String? = null

    /**
     * from detected package versionName (PackageManager::getPackageInfo().versionName)
     */
    @field:SerializedName("originAppVersionName")
    var originAppVersionName: String? = null

    /**
     * cast target device id
     */
    @field:SerializedName("castDeviceId")
    var castDeviceId: String = ""

    /**
     * cast target model name
     */
    @field:SerializedName("castDeviceName")
    var castDeviceName: String = ""

    /**
     * cast target friendly name
     */
    @field:SerializedName("castFriendlyName")
    var castFriendlyName: String = ""

    /**
     * For program: program id
     * For record: diffusionId
     * For vod: product id of the playable option
     */
    @field:SerializedName("id")
    var contentId: String = ""

    /**
     * A null type leaves serviceType unchanged, so an earlier value is kept.
     */
    fun setServiceType(contentType: MediaStream.ContentType?) {
        if (contentType != null)
            // LIVE_RESTART is reported as "live". Any type not listed here becomes "other", so a
            // newly added ContentType needs a branch to get its own value.
            serviceType = when (contentType) {
                MediaStream.ContentType.RADIO -> "radio"
                MediaStream.ContentType.NPVR -> "npvr"
                MediaStream.ContentType.VOD -> "vod"
                MediaStream.ContentType.REPLAY -> "catchup"
                MediaStream.ContentType.LIVE,
                MediaStream.ContentType.LIVE_RESTART -> "live"
                else -> "other"
            }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ContentMetadata::class.java)
    }
}
