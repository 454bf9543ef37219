/*
 * Handles the result of a media-stream request made to cast a playable item. On success with a
 * stream URI and known content details, it passes the stream, details, item and the fragment's
 * cast source to the fragment's cast view model. It then clears the fragment's resume position and
 * logs a user action whose label depends on whether the item's playback context is REPLAY. On
 * failure it posts an error notification through the fragment's notification view model and
 * reports the error with the item's playback context and product ID. The fragment must still be
 * attached, because requireContext and getString are called on it.
 */
package app.details

import android.os.Bundle
import app.activityhelper.AnalyticsTracker
import app.content.options.PlaybackType
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.MediaStream
import notification.NotificationBuilder

internal class CastPlayableResultHandler(
    private val details: ContentDetails?,
    private val fragment: ContentFipFragment,
    private val item: PlayableItem
) : (Outcome<MediaStream, ApiResult<String>>) -> Unit {
    override fun invoke(
        outcome: Outcome<MediaStream, ApiResult<String>>
    ) {
        if (outcome is Outcome.Success) {
            val stream = outcome.value
            // A success with no stream URI, or with null details, does nothing: no cast starts and
            // no action is logged.
            if (stream.streamUri != null) {
                if (details != null) {
                    fragment.castViewModel.castVod(
                        fragment.requireContext(),
                        stream,
                        details,
                        item,
                        fragment.castSource
                    )
                    // The resume position is cleared only on the path where castVod was called,
                    // never on failure.
                    fragment.resumePositionMs = 0L
                    if (item.playableContext == PlaybackType.REPLAY) {
                        AnalyticsTracker.trackUserAction(
                            fragment.getString(StringResources.user_action_cast_replay),
                            kvStore = Bundle().apply {
                                putString("title", stream.mediaContent?.title)
                            }
                        )
                    } else {
                        AnalyticsTracker.trackUserAction(
                            fragment.getString(StringResources.user_action_cast_vod),
                            kvStore = Bundle().apply {
                                putString("title", stream.mediaContent?.title)
                            }
                        )
                    }
                }
            }
        } else if (outcome is Outcome.Failure) {
            fragment.notificationViewModel.addNotification(
                NotificationBuilder()
                    .withDescription(fragment.getString(StringResources.chromecast_error))
                    .withLeftIcon(Drawables.notification_error_background, NotificationIconRes.ic_notification_error)
            )
            AnalyticsTracker.reportError(
                outcome.error,
                fragment.getString(StringResources.gen8_error_media_stream),
                Bundle().apply {
                    // The product ID is null when the item has no option, and putString stores
                    // that null as it is.
                    putString("playableContext", item.playableContext.toString())
                    putString("productId", item.option?.productId)
                    putString("context", "CAST")
                }
            )
        }
    }
}
