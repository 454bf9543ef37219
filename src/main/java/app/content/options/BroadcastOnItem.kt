/*
 * Immutable value for one scheduled broadcast on a channel. Its hand-written equals, hashCode and
 * toString cover all nine constructor properties alike, so it behaves as a value in sets, maps and
 * list diffs.
 */
package app.content.options

class BroadcastOnItem(
    val isAccess: Boolean,
    val logoUrl: String,
    val epgId: String,
    val serviceId: String,
    val channelTitle: String,
    val startDate: Long?,
    val endDate: Long?,
    val diffusionId: String?,
    val isLive: Boolean
) {

    /**
     * Equal only when every property matches; the nullable dates and diffusionId match when both
     * are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BroadcastOnItem) return false

        if (isAccess != other.isAccess) return false
        if (logoUrl != other.logoUrl) return false
        if (epgId != other.epgId) return false
        if (serviceId != other.serviceId) return false
        if (channelTitle != other.channelTitle) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (diffusionId != other.diffusionId) return false
        if (isLive != other.isLive) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash over the same properties equals checks, with booleans as 1
        // or 0 and nulls as 0. For example, isAccess true starts the result at 1, which then
        // becomes 31 + logoUrl's hash.
        var result = if (isAccess) 1 else 0
        result = 31 * result + logoUrl.hashCode()
        result = 31 * result + epgId.hashCode()
        result = 31 * result + serviceId.hashCode()
        result = 31 * result + channelTitle.hashCode()
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + (diffusionId?.hashCode() ?: 0)
        result = 31 * result + if (isLive) 1 else 0
        return result
    }


    /**
     * Prints every property, for logs.
     */
    override fun toString(): String {
        return "BroadcastOnItem(" +
                "isAccess=$isAccess, " +
                "logoUrl=$logoUrl, " +
                "epgId=$epgId, " +
                "serviceId=$serviceId, " +
                "channelTitle=$channelTitle, " +
                "startDate=$startDate, " +
                "endDate=$endDate, " +
                "diffusionId=$diffusionId, " +
                "isLive=$isLive" +
                ")"
    }
}
