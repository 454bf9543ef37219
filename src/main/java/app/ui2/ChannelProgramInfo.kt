/*
 * Pairs one channel's identity, name and optional logo with a single program's title, time span
 * and optional ids.
 */
package app.ui2

data class ChannelProgramInfo(
    val channelEpgId: String,
    val channelTitle: String,
    val channelLogoUrl: String?,
    val programTitle: String,
    val programStartDate: Long,
    val programEndDate: Long,
    val programDiffusionId: String?,
    val programPlurimediaId: String?
)
