package app.catalog

import com.google.gson.annotations.SerializedName as c

/**
 * No field is nullable or defaulted, so every one must always be supplied.
 */
data class CheckUrlResponseIxreVo (
    @c("codeRetour") val returnCode: Int,
    @c("secured") val secured: Boolean,
    @c("line") val line: String
)
