/*
 * Holds one scheduled broadcast and derives from it an EPG reference and whether it is airing now.
 */
package contentoption

data class EpgDiffusion(
    private val diffusionId: String,
    private val title: String,
    val startDate: Long,
    val endDate: Long,
    private val duration: Int,
    val isLive: Boolean,
) {

    /**
     * Id of the EPG document, when the diffusion id carries the EpgRefDiffusion prefix
     */
    val epgReference: String?
        get() {
            if (diffusionId.startsWith("EpgRefDiffusion::")) {
                // replace removes every occurrence, not just the prefix; "EpgRefDiffusion::42"
                // gives "42".
                return diffusionId.replace("EpgRefDiffusion::", "")
            }
            return null
        }

    val isOnAir: Boolean
        get() {
            val now = System.currentTimeMillis()
            // Both bounds are inclusive and compared with epoch milliseconds, so now == endDate
            // still counts as on air.
            return now in startDate..endDate
        }

    override fun toString(): String {
        return "ContentOptionEpgDiffusion(id=$diffusionId, title=$title, " +
            "startDate=$startDate, endDate=$endDate, duration=$duration, isLive=$isLive)"
    }
}
