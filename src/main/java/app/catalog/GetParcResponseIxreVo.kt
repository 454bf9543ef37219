package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * Every field is nullable, so any value can be absent. The eli flags are Boolean?, so null is a
 * separate case from false.
 */
data class ParcResponseIxreVo(
    @c("idResponse") val idResponse: String?,
    @c("marque") val marque: String?,
    @c("eliAro") val eliAro: Boolean?,
    @c("eliMig") val eliMig: Boolean?,
    @c("eliTv") val eliTv: Boolean?,
    @c("migUrl") val migUrl: String?,
    @c("aroUrl") val aroUrl: String?,
    @c("type") val type: String?,
    @c("offer") val offer: ParcOfferIxreVo?,
    @c("pillars") val pillars: List<ParcPillarIxreVo>?,
    @c("ineligibilityMessage") val ineligibilityMessage: String?,
    @c("pillarIneligibilityMessage") val pillarIneligibilityMessage: String?,
    @c("optionIneligibilityMessage") val optionIneligibilityMessage: String?,
    @c("eligibilityErrorMessage") val eligibilityErrorMessage: String?,
    @c("numberOfOptions") val numberOfOptions: Int?,
)
