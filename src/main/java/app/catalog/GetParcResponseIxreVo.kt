/*
 * Gson maps a JSON object onto this immutable record, binding each property to the JSON key in its
 * SerializedName annotation; it nests one offer record and a list of pillar records, and has no
 * behaviour of its own.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves null instead of failing; the
 * eligibility flags are Boolean? and so have three states (true, false or absent), which callers
 * must tell apart.
 */
data class ParcResponseIxreVo(
    @SerializedName("idResponse") val idResponse: String?,
    @SerializedName("marque") val marque: String?,
    @SerializedName("eliAro") val eliAro: Boolean?,
    @SerializedName("eliMig") val eliMig: Boolean?,
    @SerializedName("eliTv") val eliTv: Boolean?,
    @SerializedName("migUrl") val migUrl: String?,
    @SerializedName("aroUrl") val aroUrl: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("offer") val offer: ParcOfferIxreVo?,
    @SerializedName("pillars") val pillars: List<ParcPillarIxreVo>?,
    @SerializedName("ineligibilityMessage") val ineligibilityMessage: String?,
    @SerializedName("pillarIneligibilityMessage") val pillarIneligibilityMessage: String?,
    @SerializedName("optionIneligibilityMessage") val optionIneligibilityMessage: String?,
    @SerializedName("eligibilityErrorMessage") val eligibilityErrorMessage: String?,
    @SerializedName("numberOfOptions") val numberOfOptions: Int?,
)
