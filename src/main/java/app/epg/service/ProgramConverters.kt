/*
 * Converts a stored ProgramEntity into the Program model, copying fields across and building the
 * image URLs from an optional prefix.
 */
package app.epg.service

import com.dalrera.android.tv.live.model.Program
import app.channel.model.ProgramEntity

/**
 * Both picture fields follow one rule: null or empty gives null, otherwise imageAbsoluteUrl is
 * prepended when given, so prefix "img/" and picture "p1.jpg" give "img/p1.jpg", while a null
 * prefix leaves "p1.jpg". The entity's category becomes genre and its genre becomes subGenre.
 */
fun ProgramEntity.toProgram(imageAbsoluteUrl: String?) : Program {
    return Program(
        id = broadcastId,
        channelEpgId = channelId,
        startDateMs = startDate,
        endDateMs = endDate,
        title = title,
        genre = category,
        image =  if (picture.isNullOrEmpty()) null else (imageAbsoluteUrl?.let { it + picture } ?: picture),
        imageWithTitle = if (pictureWithTitle.isNullOrEmpty()) null else (imageAbsoluteUrl?.let { it + pictureWithTitle } ?: pictureWithTitle),
        isPrimeTime1 = isPrimeTime1,
        isLive = isLive,
        nextBroadcastId = nextBroadcastId,
        isRestartable = isRestartable,
        subTitle = subTitle,
        plurimediaId = plurimediaId,
        seasonNumber = seasonNumber,
        episodeNumber = episodeNumber,
        moralityLevel = moralityLevel,
        eventName = eventName,
        eventPlace = eventPlace,
        eventDate = eventDate,
        championshipName = championshipName,
        championshipRound = championshipRound,
        isMultiplexable = isMultiplexable,
        optaId = optaId,
        optaSdApiId = optaSdApiId,
        subGenre = genre
    )
}
