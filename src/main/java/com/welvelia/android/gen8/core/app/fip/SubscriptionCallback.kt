package com.welvelia.android.gen8.core.app.fip

import androidx.lifecycle.LiveData
import com.dalrera.android.tv.live.model.Channel
import notification.NotificationBuilder
import resources.R

/**
 * Shows the subscription success notification.
 * If [Channel] is not [null], its current program is opened in a ContentFipFragment.
 */
class SubscriptionCallback(
    private val channelData: LiveData<Channel?>,
    private val activity: FipActivity,
    private val subscriptionTitle: String
) : (Channel?) -> Unit {


    /**
     * Observers bound to the activity on channelData are removed first, so this runs once. The
     * notification shows even for a null channel, 200 ms later, and is skipped if container is
     * null.
     */
    fun subscribeToChannel(channel: Channel?) {
        // remove observer
        channelData.removeObservers(activity)

        // channel observer
        channel?.let {
            // This observer is never removed here, so every program update rebuilds the detail
            // screen.
            activity.channelViewModel.getCurrentProgram(it).observe(activity, ProgramLoadedCallback(channel = it, activity = activity))
        }

        // create notification
        val notification = NotificationBuilder()
            .withTitle(subscriptionTitle)
            .withDescription(activity.getString(R.string.tvi_subscribe_option_success))
            .withLeftIcon(R.color.notification_success_icon, R.drawable.ic_notification_success)

        // show notification
        activity.container?.postDelayed({ activity.notificationController.showNotification(notification) }, 200)
    }

    override fun invoke(channel: Channel?) {
        subscribeToChannel(channel)
    }

}
