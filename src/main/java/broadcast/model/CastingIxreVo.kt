package broadcast.model

import com.dalrera.android.tv.record.model.RecordCasting
import com.google.gson.annotations.SerializedName as c

data class CastingIxreVo(
    @c("id")
    val id: String? = null,
    @c("sequence")
    val sequence: Int? = null,
    @c("fullName")
    val fullName: String? = null,
    @c("role")
    val role: String? = null,
    @c("actorRole")
    val actorRole: String? = null
) {

    /**
     * Returns null when id or fullName is missing, and toRecordDetails drops those entries. A null
     * role becomes OTHER.
     */
    fun toRecordCasting(): RecordCasting? {
        return if (id != null && fullName != null) {
            RecordCasting(id, fullName, role.toCastingType(), actorRole)
        } else {
            null
        }
    }
}
