/*
 * Describes one pillar decoded from JSON, with its options held as typed ParcOptionIxreVo entries.
 * The includedOptions elements stay untyped, as the generic maps, strings or numbers Gson builds.
 */
package app.catalog

data class ParcPillarIxreVo(
    @com.google.gson.annotations.SerializedName("code") val code: String?,
    @com.google.gson.annotations.SerializedName("label") val label: String?,
    @com.google.gson.annotations.SerializedName("shortDescription") val shortDescription: String?,
    @com.google.gson.annotations.SerializedName("longDescription") val longDescription: String?,
    @com.google.gson.annotations.SerializedName("type") val type: String?,
    @com.google.gson.annotations.SerializedName("options") val options: List<ParcOptionIxreVo>?,
    @com.google.gson.annotations.SerializedName("includedOptions") val includedOptions: List<Any>?
)
