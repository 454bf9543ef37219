/*
 * A broadcast slot on a channel, with start and end in epoch milliseconds.
 */
package app.deeplink2

data class Gen8BroadcastOnItem(
    val isAccess: Boolean,
    val logoUrl: String,
    val epgId: String,
    val serviceId: String,
    val channelTitle: String,
    val startDate: Long,
    val endDate: Long,
    val diffusionId: String,
    val isLive: Boolean
){
    internal val isOnAir: Boolean
        get() {
            val timeMillis = System.currentTimeMillis()
            // Start is inclusive and end exclusive, so at exactly endDate it is off air.
            return timeMillis < endDate && startDate <= timeMillis
        }
}
