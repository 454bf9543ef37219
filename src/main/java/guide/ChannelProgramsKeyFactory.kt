/*
 * Keys a column by its index and the channel id inside its data, so index 0 with id 7 gives 0-7.
 */
package guide

object ChannelProgramsKeyFactory {
    fun channelProgramsKey(
        index: Int,
        channelProgramsData: GuideViewModel.ChannelProgramsData
    ) = "$index-${channelProgramsData.channel.id}"
}
