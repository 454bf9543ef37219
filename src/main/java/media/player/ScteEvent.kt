package media.player

/**
 * A class used to represent an SCTE event
 *
 * @property id Identifier value of the SCTE event
 * @property type Type of the SCTE event
 * @property durationMs Duration of the SCTE event
 * @property dataBase64Encoded The data of the SCTE event
 * @constructor Builds [ScteEvent]
 */
class ScteEvent(private val id: Long, val type: ScteEventType, private val durationMs: Long, private val dataBase64Encoded : String?) {
    /**
     * Equality uses all four fields, private ones included, so events of the same type with
     * different ids are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScteEvent) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (durationMs != other.durationMs) return false
        if (dataBase64Encoded != other.dataBase64Encoded) return false

        return true
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier, so equal events hash
     * equally; a null payload contributes 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + durationMs.hashCode()
        result = 31 * result + (dataBase64Encoded?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SCTEEvent(id=$id, type=$type, durationMs=$durationMs, dataBase64Encoded=$dataBase64Encoded)"
    }
}
