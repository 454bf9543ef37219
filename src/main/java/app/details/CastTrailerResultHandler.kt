/*
 * Handles the result of a media-stream request made to cast a trailer. On success with a stream
 * URI, it looks up the store for the details' store ID and casts the trailer with that store
 * through the fragment's cast view model. It then clears the fragment's resume position and logs
 * the trailer action with the content title. On failure it hides the fragment's cast loader, posts
 * an error notification and reports the error as TRAILER in the CAST context.
 */
package app.details

import android.os.Bundle
import app.activityhelper.AnalyticsTracker
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.v2.model.MediaStream
import notification.NotificationBuilder

internal class CastTrailerResultHandler(
    private val details: ContentDetails,
    private val fragment: ContentFipFragment
) : (Outcome<MediaStream, ApiResult<String>>) -> Unit {
    override fun invoke(
        outcome: Outcome<MediaStream, ApiResult<String>>
    ) {
        if (outcome is Outcome.Success) {
            val stream = outcome.value
            // A success with no stream URI leaves the fragment as it was.
            if (stream.streamUri != null) {
                val storeId = details.storeId
                // With no store ID, no lookup is made and castTrailer receives a null store.
                val store = if (storeId != null) fragment.contentViewModel.getStore(storeId) else null
                fragment.castViewModel.castTrailer(
                    fragment.requireContext(),
                    stream,
                    details,
                    store,
                    fragment.castSource
                )
                fragment.resumePositionMs = 0L
                AnalyticsTracker.trackUserAction(
                    fragment.getString(StringResources.user_action_cast_trailer),
                    details.title
                )
            }
        } else if (outcome is Outcome.Failure) {
            fragment.hideCastLoader()
            fragment.notificationViewModel.addNotification(
                NotificationBuilder()
                    .withDescription(fragment.getString(StringResources.chromecast_error))
                    .withLeftIcon(Drawables.notification_error_background, NotificationIconRes.ic_notification_error)
            )
            AnalyticsTracker.reportError(
                outcome.error,
                fragment.getString(StringResources.gen8_error_media_stream),
                Bundle().apply {
                    putString("playableContext", "TRAILER")
                    putString("productId", details.productId)
                    putString("context", "CAST")
                }
            )
        }
    }
}
