/*
 * Gson model with six fields, each with a default, so any field missing from the JSON stays null,
 * or false for isLive. equals and hashCode cover all six fields in the same order, so equal
 * instances hash alike.
 */
package app.purchase.model

import com.google.gson.annotations.SerializedName

class ContentOptionDiffusion(
    @field:SerializedName("id")
    val id: String? = null,
    @field:SerializedName("title")
    val title: String? = null,
    @field:SerializedName("startDate")
    val startDate: Long? = null,
    @field:SerializedName("endDate")
    val endDate: Long? = null,
    @field:SerializedName("duration")
    val duration: Int? = null,
    @field:SerializedName("isLive")
    val isLive: Boolean = false) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentOptionDiffusion) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (duration != other.duration) return false

        return isLive == other.isLive
    }

    /**
     * A null field adds 0 and isLive adds 1 or 0. So an instance with every field at its default
     * hashes to 0, since each step computes 31 × 0 + 0.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (if (isLive) 1 else 0)

        return result
    }

    override fun toString(): String {
        return "ContentOptionDiffusionIxreVo(id=$id, title=$title, startDate=$startDate, endDate=$endDate, duration=$duration, isLive=$isLive)"
    }

}
