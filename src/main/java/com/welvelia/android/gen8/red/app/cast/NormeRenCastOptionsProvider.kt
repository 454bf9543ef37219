/*
 * Supplies the Google Cast framework's options. The receiver application id comes from
 * StringTable, and both the media notification and the expanded controller open
 * ExpandedControlsActivity. An extra session provider is added that never produces a session. The
 * framework calls getCastOptions and getAdditionalSessionProviders with a Context, and each call
 * builds fresh option and provider objects.
 */
package com.welvelia.android.gen8.red.app.cast

import android.content.Context
import app.cast.CastImagePicker
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.welvelia.android.gen8.core.app.cast.ExpandedControlsActivity
import com.welvelia.android.normeren.R
import app.strings2.StringTable
import org.slf4j.LoggerFactory

class NormeRenCastOptionsProvider : OptionsProvider {
    companion object {
        private val LOGGER = LoggerFactory.getLogger(NormeRenCastOptionsProvider::class.java)
    }

    override fun getCastOptions(context: Context): CastOptions {

        val receiverIds: MutableList<String> = ArrayList<String>().apply {
            add("urn:x-cast:com.welvelia.cast.normeren")
            add("urn:x-cast:com.google.cast.media")
        }

        // Tapping the media notification opens ExpandedControlsActivity, shown with the
        // ic_notification small icon.
        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
            .setSmallIconDrawableResId(R.drawable.ic_notification)
            .build()
        // CastImagePicker chooses the artwork for the Cast media UI, and the expanded controller
        // uses the same activity as the notification.
        val mediaOptions = CastMediaOptions.Builder()
            .setImagePicker(CastImagePicker())
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

        return CastOptions.Builder().apply {
            setReceiverApplicationId(StringTable.getKeyedString(2))
            // False means ending a session leaves the receiver app running on the cast device.
            setStopReceiverApplicationWhenEndingSession(false)
            setCastMediaOptions(mediaOptions)
        }.build()
    }


    /**
     * Adds a session provider that never creates nor recovers a session.
     */
    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider> {
        // Registered under the "CAST_HELP_CATEGORY" category. Since createSession returns null for
        // any id, choosing a route in this category starts no session.
        return mutableListOf(
            object : SessionProvider(context, "CAST_HELP_CATEGORY") {

                override fun createSession(sessionId: String?): Session? {
                    return null
                }

                override fun isSessionRecoverable(): Boolean {
                    return false
                }
            }
        )
    }

}
