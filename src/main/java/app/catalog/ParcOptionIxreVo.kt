/*
 * Holds one option record decoded from JSON by Gson, with each property bound to the key named in
 * its SerializedName annotation. Every property is nullable, so a key missing from the payload
 * leaves that property null instead of failing decoding. Callers can check hasCodeAndName before
 * relying on the two identifying fields.
 */
package app.catalog

/**
 * The dates beginDate, endDate and dateFinGel stay as raw strings and are not parsed here. The
 * image properties keep the URLs exactly as sent. The Boolean flags are nullable, so a missing
 * flag can be told apart from false.
 */
data class ParcOptionIxreVo(
    @com.google.gson.annotations.SerializedName("code") val code: String?,
    @com.google.gson.annotations.SerializedName("name") val name: String?,
    @com.google.gson.annotations.SerializedName("description") val description: String?,
    @com.google.gson.annotations.SerializedName("gestionnaire") val gestionnaire: String?,
    @com.google.gson.annotations.SerializedName("contenuAdulte") val contenuAdulte: Boolean?,
    @com.google.gson.annotations.SerializedName("codeArthius") val codeArthius: String?,
    @com.google.gson.annotations.SerializedName("picUrl") val picUrl: String?,
    @com.google.gson.annotations.SerializedName("logoUrl") val logoUrl: String?,
    @com.google.gson.annotations.SerializedName("smallPicUrl") val smallPicUrl: String?,
    @com.google.gson.annotations.SerializedName("bigPicUrl") val bigPicUrl: String?,
    @com.google.gson.annotations.SerializedName("backgroundPicUrl") val backgroundPicUrl: String?,
    @com.google.gson.annotations.SerializedName("giantPicUrl") val giantPicUrl: String?,
    @com.google.gson.annotations.SerializedName("stickerUrl") val stickerUrl: String?,
    @com.google.gson.annotations.SerializedName("commitmentLabel") val commitmentLabel: String?,
    @com.google.gson.annotations.SerializedName("commitmentUrl") val commitmentUrl: String?,
    @com.google.gson.annotations.SerializedName("activationUrl") val activationUrl: String?,
    @com.google.gson.annotations.SerializedName("activationStatus") val activationStatus: String?,
    @com.google.gson.annotations.SerializedName("status") val status: String?,
    @com.google.gson.annotations.SerializedName("beginDate") val beginDate: String?,
    @com.google.gson.annotations.SerializedName("endDate") val endDate: String?,
    @com.google.gson.annotations.SerializedName("cancellationUrl") val cancellationUrl: String?,
    @com.google.gson.annotations.SerializedName("dateFinGel") val dateFinGel: String?,
    @com.google.gson.annotations.SerializedName("modifiable") val modifiable: Boolean?,
    @com.google.gson.annotations.SerializedName("cancellable") val cancellable: Boolean?,
    @com.google.gson.annotations.SerializedName("characteristic1") val characteristic1: String?,
    @com.google.gson.annotations.SerializedName("characteristic2") val characteristic2: String?,
    @com.google.gson.annotations.SerializedName("characteristic3") val characteristic3: String?,
    @com.google.gson.annotations.SerializedName("characteristic4") val characteristic4: String?
){
    // True only when both code and name are non-null, and an empty string still counts as present.
    // So code "" with name "A" gives true, while code "X" with a null name gives false.
    fun hasCodeAndName() = (code != null) && (name != null)
}
