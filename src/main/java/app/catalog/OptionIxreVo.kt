/*
 * Gson maps one purchasable option onto this record. It nests its price, choices, impacts,
 * channels and SI codes, and points to other options through string lists of prerequisites and
 * incompatibilities. Its one method decides whether the option may be shown, using its own fields
 * and an adult-content setting passed in by the caller.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

/**
 * isDisplayable first needs id, name and description to be non-null. The adult check then passes
 * when allowAdultContent is true or adultContent is not true. So with allowAdultContent false,
 * adultContent true hides the option, while false or null keeps it. The nested price and choices
 * are not checked for completeness here.
 */
data class OptionIxreVo(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("price") val price: OptionPriceIxreVo?,
    @SerializedName("urlCgv") val urlCgv: String?,
    @SerializedName("preChecked") val preChecked: Boolean?,
    @SerializedName("codes") val codes: List<String>?,
    @SerializedName("prerequisiteOptions") val prerequisiteOptions: List<String>?,
    @SerializedName("incompatibleOptions") val incompatibleOptions: List<String>?,
    @SerializedName("optionChoices") val optionChoices: List<OptionChoiceIxreVo>?,
    @SerializedName("hasComplexDescription") val hasComplexDescription: Boolean?,
    @SerializedName("smallPicUrl") val smallPicUrl: String?,
    @SerializedName("backgroundPicUrl") val backgroundPicUrl: String?,
    @SerializedName("adultContent") val adultContent: Boolean?,
    @SerializedName("characteristic1") val characteristic1: String?,
    @SerializedName("characteristic2") val characteristic2: String?,
    @SerializedName("characteristic3") val characteristic3: String?,
    @SerializedName("characteristic4") val characteristic4: String?,
    @SerializedName("retainable") val retainable: Boolean?,
    @SerializedName("forceToCheckout") val forceToCheckout: Boolean?,
    @SerializedName("impacts") val impacts: List<OptionImpactIxreVo>?,
    @SerializedName("channels") val channels: List<OptionChannelIxreVo>?,
    @SerializedName("siCodes") val siCodes: List<SiCodeContentIxreVo>?,
) {
    // Adult options are hidden only when explicitly flagged as adult content.
    fun isDisplayable(allowAdultContent: Boolean) =
        listOf(id, name, description).all { it != null } &&
            (allowAdultContent || adultContent != true)
}
