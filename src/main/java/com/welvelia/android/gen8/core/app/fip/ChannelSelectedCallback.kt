/*
 * Handles the first channel a LiveData delivers. It detaches every observer the activity owns on
 * that LiveData, then, for a non-null channel, stores it on the activity and shows a content
 * detail fragment built from the activity's fields.
 */
package com.welvelia.android.gen8.core.app.fip

import androidx.lifecycle.LiveData
import com.dalrera.android.tv.live.model.Channel
import app.details.ContentFipFragment

/**
 * Observer for channel selection. Stops observing on the first received value.
 * When [Channel] is not [null], will create [ContentFipFragment].
 */
class ChannelSelectedCallback(
    private val channelData: LiveData<Channel?>,
    private val activity: FipActivity
) : (Channel?) -> Unit {

    fun onChannelChanged(channel: Channel?) {
        // Dropping the observers before using the value makes this a one-shot callback, so later
        // emissions never reach it.
        channelData.removeObservers(activity)
        channel?.let { selectedChannel ->

            // update current channel
            activity.channelOf = selectedChannel

            // create content fragment
            val contentFragment = ContentFipFragment()
            // The channel argument reads activity.channelOf, which was set just above, so the new
            // channel is the one passed in.
            contentFragment.arguments = ContentFipFragment.BundleFactory.createArguments(
                program = null,
                channel = activity.channelOf,
                universe = activity.universeOf,
                contentId = activity.contentIdOf,
                programName = activity.programTitleOf,
                programThumbnailUrl = activity.programThumbnailOf,
                channelThematic = activity.channelThematicOf
            )
            activity.showDetail(contentFragment, FipActivity.DETAIL_CONTENT_TAG)
        }
    }

    override fun invoke(channel: Channel?) {
        onChannelChanged(channel)
    }

}
