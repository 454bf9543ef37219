package app.cast

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import app.account.extensions.getPackageInfoCompat
import app.glide.StringResources
import app.model2.ContinueWatching
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.CastDevice
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import org.slf4j.LoggerFactory

/**
 * Model describing the current playback context for Cast.
 */
class PlaybackContext {

    /**
     * playback related info from current media stream
     */
    @field:SerializedName("contentMetadata")
    val contentMetadata: ContentMetadata = ContentMetadata()

    @field:SerializedName("customData")
    var customData: String? = null

    /**
     * Preferred Audio language (e.g: "eng")
     */
    @field:SerializedName("preferredAudio")
    var preferredAudio: String? = null

    /**
     * Preferred Caption language (e.g: "fre")
     */
    @field:SerializedName("preferredCaption")
    var preferredCaption: String? = null

    /**
     * apply parameters from cast device
     *
     * @param castDevice cast device currently in use, or null
     */
    fun applyCastDevice(castDevice: CastDevice?) {
        // A null device sets all three fields to empty strings, so values left by an earlier
        // device are cleared rather than kept.
        contentMetadata.castDeviceId = castDevice?.getDeviceId() ?: ""
        contentMetadata.castDeviceName = castDevice?.getModelName() ?: ""
        contentMetadata.castFriendlyName = castDevice?.getFriendlyName() ?: ""
    }

    /**
     * apply parameters from channel object
     *
     * @param channel object containing current playback channel parameters
     */
    fun applyChannel(channel: Channel, withLimited: Boolean = true) {
        contentMetadata.channelName = channel.title
        // With withLimited false, isLimited keeps whatever was set before, which is false on a
        // fresh instance.
        if (withLimited) {
            contentMetadata.isLimited = channel.isSessionControlled
        }
        contentMetadata.channelServiceId = channel.serviceId
        contentMetadata.channelEpgId = channel.epgId
    }

    /**
     * apply parameters from content detail object
     *
     * @param contentDetail object containing vod playback parameters
     */
    fun applyContentDetails(contentDetail: ContentDetails, item: PlayableItem?) {
        // Each field below is written only when its source is non-null, so values set by earlier
        // apply calls survive missing data.
        contentDetail.duration?.let {
            // Scaled by 1000 into the millisecond field, e.g. 5400 becomes 5 400 000.
            contentMetadata.duration = it.toLong() * 1000
        }
        item?.option?.productId?.let { id ->
            contentMetadata.contentId = id
        }
        contentDetail.groupId?.let {
            contentMetadata.groupId = it
        }
        item?.store?.let { store ->
            contentMetadata.storeId = store.id
            // Overwrites any channelName set by applyChannel, so whichever of the two runs last
            // decides the name.
            contentMetadata.channelName = store.name
        }
        item?.getOfferId()?.let {
            contentMetadata.offerId = it
        }
    }

    /**
     * apply parameters from continue watching object
     *
     * @param continueWatching object containing continue watching parameters
     */
    fun applyContinueWatching(continueWatching: ContinueWatching) {
        // Assigned even when null, so a missing language clears a preference set earlier.
        preferredAudio = continueWatching.language
        preferredCaption = continueWatching.subtitlesLanguage
    }

    /**
     * apply parameters from app information
     *
     * @param context context used to read the app information
     */
    fun applyAppInfo(context: Context) {
        // Only NameNotFoundException is caught; in that case the version is reported as "unknown".
        contentMetadata.originAppVersionName =
            try {
                val pInfo = context.packageManager.getPackageInfoCompat(
                    context.packageName
                )
                pInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                "unknown"
            }

        contentMetadata.originAppName = context.getString(StringResources.appName)
        contentMetadata.originOsName = "android"
        contentMetadata.originOsVersionName = Build.VERSION.RELEASE
    }

    /**
     * apply parameters from currently selected media stream option
     *
     * @param selectedMedia object containing the selected media stream information
     */
    fun applyMediaStream(selectedMedia: MediaStream) {
        contentMetadata.setServiceType(selectedMedia.type)
    }

    /**
     * apply parameters from program object itself
     *
     * @param program object containing current playback parameters
     */
    fun applyProgram(program: Program) {
        contentMetadata.startDate = program.startDateMs
        contentMetadata.endDate = program.endDateMs
        contentMetadata.duration = program.durationMs
        contentMetadata.contentId = program.id
        // A channel epgId already present is kept, and the program's epgId only fills an empty or
        // null one. applyChannel always overwrites this field, whatever the order.
        if (TextUtils.isEmpty(contentMetadata.channelEpgId)) {
            contentMetadata.channelEpgId = program.channelEpgId
        }
        program.plurimediaId?.let { contentMetadata.groupId = it }
    }

    /**
     * apply parameters from record object itself
     *
     * @param record object containing current playback parameters
     */
    fun applyRecord(record: Record) {
        // Difference of the two timestamps, e.g. end 61 000 minus begin 1 000 gives 60 000.
        contentMetadata.duration = record.endTimestamp - record.beginTimestamp
        record.diffusionId?.let {
            contentMetadata.contentId = it
        }
        record.plurimediaId?.let {
            contentMetadata.groupId = it
        }
    }

    /**
     * apply parameters from custom data
     *
     * @param ascId                identifier of the user
     * @param profileId            identifier of the current profile
     * @param applicationIdentities JSON list of application identities
     */
    fun applyPlaybackOptions(ascId: String?, profileId: String?, applicationIdentities: String?) {
        // Null arguments leave the earlier values untouched.
        ascId?.let {
            contentMetadata.ascId = it
        }
        profileId?.let {
            contentMetadata.profileId = it
        }
        applicationIdentities?.let {
            var applicationList: List<Any>? = null
            // On any parse failure applicationList stays null, and null is then stored, replacing
            // an earlier list.
            try {
                applicationList = Gson().fromJson<List<Any>>(it, object : TypeToken<List<Any>>() {}.getType())
            } catch (ignored: Exception) {
                // ignored
            }

            contentMetadata.applicationIdentities = applicationList
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(PlaybackContext::class.java)
    }

}
