/*
 * Holds one cast member read from JSON and converts it to a RecordCasting, mapping its role text
 * through toCastingType.
 */
package broadcast.model

import com.dalrera.android.tv.record.model.RecordCasting
import com.google.gson.annotations.SerializedName

data class CastingIxreVo(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("sequence")
    val sequence: Int? = null,
    @SerializedName("fullName")
    val fullName: String? = null,
    @SerializedName("role")
    val role: String? = null,
    @SerializedName("actorRole")
    val actorRole: String? = null
) {

    fun toRecordCasting(): RecordCasting? {
        // Both id and fullName are required; if either is null the entry yields null, and
        // BroadcastIxreVo's mapNotNull drops it.
        return if (id != null && fullName != null) {
            RecordCasting(id, fullName, role.toCastingType(), actorRole)
        } else {
            null
        }
    }
}
