package epg

import org.slf4j.LoggerFactory

/**
 * Epg Helpers
 *
 */
object EpgUtils {
    private val logger = LoggerFactory.getLogger(EpgUtils::class.java)

    /**
     * Helper function to extract the broadcast reference
     * Will return null if programId doesn't have the broadcast reference inside
     * e.g. returns the reference "1168986" for "EpgRefDiffusion::1168986"
     * @param programId  Program Id
     * @return reference id or null if not found
     */
    fun extractRefId(programId: String?): String? {
        // replace strips every occurrence of the prefix, not only the leading one. A null input
        // gives null.
        return if (programId?.startsWith("EpgRefDiffusion::") == true)
            programId.replace("EpgRefDiffusion::", "")
        else
            null
    }

    fun durationMs(startDateMs: Long, endDateMs: Long): Long {
        // Either bound at zero or below gives 0. An end before the start gives a negative result,
        // e.g. 1000 to 500 is -500.
        return if (endDateMs <= 0 || startDateMs <= 0)
            0
        else
            endDateMs - startDateMs
    }

    /**
     * Elapsed ratio of [startDateMs..endDateMs] at the current time, clamped to [0f, 1f].
     * Returns 0f when the window is empty/inverted.
     */
    fun progressFraction(startDateMs: Long, endDateMs: Long): Float {
        val now = System.currentTimeMillis()
        val total = (endDateMs - startDateMs).toFloat()
        if (total <= 0f) return 0f
        // Example: start 1000, end 3000 and now 2000 give 0.5.
        val ratio = (now - startDateMs) / total
        return when {
            ratio > 1f -> 1f
            ratio < 0f -> 0f
            else -> ratio
        }
    }

    /** Whether [genre] is the sports broadcast genre. */
    fun isSportGenre(genre: String?): Boolean = "Emission sportive".equals(genre, ignoreCase = true)
}
