/*
 * Carries the content details for one siCode as decoded by Gson, covering display text, images and
 * activation data.
 */
package app.catalog

/**
 * toActivate is nullable, so a missing key stays distinct from false, and activationUrl and
 * activationQRCode are kept as plain strings.
 */
data class SiCodeContentIxreVo (
    @com.google.gson.annotations.SerializedName("siCode") val siCode: String?,
    @com.google.gson.annotations.SerializedName("title") val title: String?,
    @com.google.gson.annotations.SerializedName("description") val description: String?,
    @com.google.gson.annotations.SerializedName("logoUrl") val logoUrl: String?,
    @com.google.gson.annotations.SerializedName("image169url") val image169url: String?,
    @com.google.gson.annotations.SerializedName("toActivate") val toActivate: Boolean?,
    @com.google.gson.annotations.SerializedName("activationUrl") val activationUrl: String?,
    @com.google.gson.annotations.SerializedName("activationQRCode") val activationQRCode: String?
    ) {
}
