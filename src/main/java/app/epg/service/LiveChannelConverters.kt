/*
 * Converts channel, stream, image and restart payloads from the data services into ChannelEntity
 * records, and those records into the Channel, LiveImage and LiveStream models. Each incoming
 * channel, image or stream is checked first; one that fails yields null and is dropped from lists
 * by mapNotNull. The entity-to-model step filters nothing, and restart streams skip the entity
 * layer and become LiveStream directly.
 */
package app.epg.service

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.LiveImage
import com.dalrera.android.tv.live.model.LiveStream
import com.dalrera.android.tv.live.model.RestartStreams
import app.channel.model.ChannelEntity
import app.channel.model.ChannelImagesEntity
import app.channel.model.ChannelStreamEntity
import org.slf4j.LoggerFactory
import app.common.ImageIxreVo
import app.restrictions.ChannelStream
import app.restrictions.ChannelIxreVo
import app.restrictions.RestartStreamsIxreVo

private val logger = LoggerFactory.getLogger("LiveChannelsConverters")

/**
 * The conversions under the names the data services call them by.
 */
object LiveChannelConverters {
    // Each member only forwards to the matching extension function below, adding no logic of its
    // own.
    fun toLiveChannelModel(channel: ChannelIxreVo): ChannelEntity? = channel.toLiveChannelModel()
    fun toChannel(entity: ChannelEntity): Channel = entity.toChannel()
    fun toRestartStreams(restartStreams: RestartStreamsIxreVo): RestartStreams = restartStreams.toRestartStreams()
}

fun ChannelIxreVo.toLiveChannelModel(): ChannelEntity? {
    // The non-null assertions below hold only as far as hasRequiredFields covers serviceId,
    // uniqueTvServiceId, epgId and name; a channel failing it returns null rather than a partial
    // entity.
    return if (hasRequiredFields()) {
        // canCast is false when restrictions is missing or forbids chromecast; uhd needs a
        // minResolution of at least 2160, so 2160 gives true, 1080 false and no restrictions
        // false. Missing stream, image and category lists become empty lists.
        ChannelEntity(
            id = this.serviceId!!,
            epgId = this.uniqueTvServiceId!!,
            serviceId = this.epgId!!,
            access = this.isAccess,
            canCast = this.restrictions?.let { !it.chromecast } ?: false,
            uhd = this.restrictions?.minResolution?.let { it>= 2160 } ?: false,
            npvr = this.isNpvr,
            npvrId = this.npvrId,
            isAdult = this.isAdult,
            isStartOver = this.isStartOver,
            startOverId = this.startOverId,
            timeShift = this.isTimeShift,
            timeShiftId = this.timeShiftId,
            sessionControlled = this.isLimited,
            streamAvailable = this.isStreamAvailable,

            streams = streams?.mapNotNull { it.toStreamModel() } ?: emptyList(),
            title = this.name!!,
            description = this.description,
            number = this.zappingId,
            categories = this.categories ?: emptyList(),
            images = images?.mapNotNull { it.toImage() } ?: emptyList(),
            replayCatalogId = replayCatalogId
        )
    } else
        null
}

fun ImageIxreVo.toImage(): ChannelImagesEntity? {
    // An image lacking a type or url yields null, which the channel conversion drops from its
    // image list.
    return if (hasTypeAndUrl()) {
        ChannelImagesEntity(
            type = this.type!!,
            url = this.url!!
        )
    } else
        null
}

fun ChannelEntity.toChannel() : Channel {
    // Copies stored fields one to one under their is-prefixed names; images and streams are
    // converted item by item, and none is dropped here.
    return Channel(
        id = id,
        epgId = epgId,
        serviceId = serviceId,
        isAccess = access,
        canCast = canCast,
        isUhd = uhd,
        isNpvr = npvr,
        npvrId = npvrId,
        isAdult = isAdult,
        isStartOver = isStartOver,
        startOverId = startOverId,
        isTimeShift = timeShift,
        timeShiftId = timeShiftId,
        isSessionControlled = sessionControlled,
        isStreamAvailable = streamAvailable,
        title = title,
        description = description,
        number = number,
        categories = categories,
        images = images.map { it.toLiveImage() },
        replayCatalogId = replayCatalogId,
        liveStreams = streams.map { it.toLiveStreamItem() }
    )
}

fun ChannelStream.toStreamModel(): ChannelStreamEntity? {
    // A stream without a format and url gives null; a missing drm becomes the literal "unknown",
    // so every stored stream carries a drm value.
    return if (hasFormatAndUrl()) {
        ChannelStreamEntity(
            url = this.url!!,
            drm = this.drm ?: "unknown",
            format = this.format!!,
            bitrate = this.bitrate,
            definition = this.definition,
            casId = this.casId,
            casProvider = this.casProvider,
            casServiceId = this.casServiceId
        )
    } else
        null
}

private fun ChannelImagesEntity.toLiveImage(): LiveImage {
    return LiveImage(
        type = type,
        url = url
    )
}

private fun ChannelStreamEntity.toLiveStreamItem(): LiveStream {
    return LiveStream(
        drm = drm,
        format = format,
        url = url,
        bitrate = bitrate,
        definition = definition,
        casId = casId,
        casProvider = casProvider,
        casServiceId = casServiceId
    )
}

fun ChannelStream.toLiveStream(): LiveStream? {
    // Same check and "unknown" drm default as toStreamModel, but builds a LiveStream directly with
    // no entity in between.
    return if (hasFormatAndUrl()) {
        LiveStream(
            drm = this.drm ?: "unknown",
            format = this.format!!,
            url = this.url!!,
            bitrate = this.bitrate,
            definition = this.definition,
            casId = this.casId,
            casProvider = this.casProvider,
            casServiceId = this.casServiceId
        )
    } else
        null
}

fun RestartStreamsIxreVo.toRestartStreams(): RestartStreams {
    // Always returns a RestartStreams; a null stream list becomes empty, invalid streams are
    // dropped, and the start and end timestamps pass through unchanged.
    return RestartStreams(
        streams = this.streams?.mapNotNull { it.toLiveStream() }?: emptyList(),
        startTs = this.startTimestamp,
        endTs = this.endTimestamp
    )
}
