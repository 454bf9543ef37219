/*
 * Maps a user profile read from JSON by Gson, each property bound to the key in its
 * @SerializedName. The fields come in groups: identity and status, several account identifiers,
 * login lists, and per-service pairs such as ottId with ott, omtId with omt and nexttvId with
 * nexttv.
 */
package app.profile

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the payload leaves its field null, or an
 * empty list for landLines and mobileLines.
 */
data class HeimdallUserProfilesIxreVo(
    @SerializedName("civility") val civility: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("status") val status: String? = null,

    @SerializedName("siebelId") val siebelId: String? = null,
    @SerializedName("originalSiebelId") val originalSiebelId: String? = null,
    @SerializedName("procableId") val procableId: String? = null,
    @SerializedName("ascId") val ascId: String? = null,

    @SerializedName("logins") val logins: List<String>? = null,
    @SerializedName("suggestedLogins") val suggestedLogins: List<String>? = null,

    @SerializedName("ottId") val ottId: String? = null,
    @SerializedName("ott") val ott: OttProfileIxreVo? = null,
    @SerializedName("whiteLabel") val whiteLabel: WhiteLabelProfileIxreVo? = null,
    @SerializedName("landLines") val landLines: List<LandLineProfileIxreVo> = emptyList(),
    @SerializedName("mobileLines") val mobileLines: List<MobileLineProfileIxreVo> = emptyList(),

    @SerializedName("omtId") val omtId: String? = null,
    @SerializedName("omt") val omt: OmtProfileIxreVo? = null,
    @SerializedName("nexttvId") val nexttvId: String? = null,
    @SerializedName("nexttv") val nexttv: NextTvProfileIxreVo? = null
)
