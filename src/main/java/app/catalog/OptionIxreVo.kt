package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * isDisplayable ignores price, optionChoices and every list, so a displayable option may still
 * have a null or incomplete price. Only null is checked, so empty id, name or description still
 * pass.
 */
data class OptionIxreVo(
    @c("id") val id: String?,
    @c("name") val name: String?,
    @c("description") val description: String?,
    @c("price") val price: OptionPriceIxreVo?,
    @c("urlCgv") val urlCgv: String?,
    @c("preChecked") val preChecked: Boolean?,
    @c("codes") val codes: List<String>?,
    @c("prerequisiteOptions") val prerequisiteOptions: List<String>?,
    @c("incompatibleOptions") val incompatibleOptions: List<String>?,
    @c("optionChoices") val optionChoices: List<OptionChoiceIxreVo>?,
    @c("hasComplexDescription") val hasComplexDescription: Boolean?,
    @c("smallPicUrl") val smallPicUrl: String?,
    @c("backgroundPicUrl") val backgroundPicUrl: String?,
    @c("adultContent") val adultContent: Boolean?,
    @c("characteristic1") val characteristic1: String?,
    @c("characteristic2") val characteristic2: String?,
    @c("characteristic3") val characteristic3: String?,
    @c("characteristic4") val characteristic4: String?,
    @c("retainable") val retainable: Boolean?,
    @c("forceToCheckout") val forceToCheckout: Boolean?,
    @c("impacts") val impacts: List<OptionImpactIxreVo>?,
    @c("channels") val channels: List<OptionChannelIxreVo>?,
    @c("siCodes") val siCodes: List<SiCodeContentIxreVo>?,
) {
    // Adult options are hidden only when explicitly flagged as adult content.
    fun isDisplayable(allowAdultContent: Boolean) =
        listOf(id, name, description).all { it != null } &&
            (allowAdultContent || adultContent != true)
}
