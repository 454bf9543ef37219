/*
 * Identifies a record by its diffusion, channel and program times, and converts it to and from a
 * star-separated string.
 */
package recorddto

/**
 * Used to identify a manual/program record
 */
data class RecordKey(val diffusionId: String?,
                     val channelEpgId: String,
                     val programStartTs: Long,
                     val programEndTs: Long) {

    private val diffusionIdOrEmpty: String
        get() = diffusionId ?: ""

    override fun toString(): String {
        return ""
    }

    fun toKey(): String {
        // A null diffusionId gives an empty first field, so null, ch1, 100, 200 becomes
        // *ch1*100*200.
        return "${diffusionIdOrEmpty}*$channelEpgId*$programStartTs*$programEndTs"
    }

    companion object RecordKeyParser {

        /**
         * An empty first field parses back as "" and not null. Fewer than four fields, or
         * timestamps that are not numbers, throw.
         */
        fun parse(key: String): RecordKey {
            val splitKey = key.split("*")

            // values: diffusionId, channelEpgId, programStartTimestamp, programEndTimestamp
            return RecordKey(splitKey[0], splitKey[1], splitKey[2].toLong(), splitKey[3].toLong())
        }
        
    }
}
