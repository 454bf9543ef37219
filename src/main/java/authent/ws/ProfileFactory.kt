/*
 * Converts profile data into stored account lines and session profiles. Public extensions delegate
 * to private builders, and each builder stamps its line with the caller's login and an
 * AccountLineType database value. The OTT, OMT and NextTV builders return null unless their id is
 * present and non-empty, while the landline and mobile builders always produce a line. toSession
 * builds a session entry only when isValid() passes.
 */
package authent.ws

import app.profile.LandLineProfileIxreVo
import app.profile.MobileLineProfileIxreVo
import app.profile.HeimdallUserProfilesIxreVo
import app.account3.AccountLineType
import app.storage3.AccountLine2
import app.storage3.Gen8Profile
import profile.Gen8ProfileIxreVo

/**
 * The three account-wide entry points may return null, but the per-line ones never do.
 */
fun HeimdallUserProfilesIxreVo.ottProfile(login: String) = createOtt(login)
fun HeimdallUserProfilesIxreVo.omtProfile(login: String) = createOmt(login)
fun HeimdallUserProfilesIxreVo.nextTvProfile(login: String) = createNextTv(login)
fun MobileLineProfileIxreVo.mobileProfile(login: String) = createMobile(login)
fun LandLineProfileIxreVo.landlineProfile(login: String) = createLandline(login)


private fun LandLineProfileIxreVo.createLandline(login: String): AccountLine2 = AccountLine2(
    login = login,
    type = AccountLineType.Landline.dbValue,
    status = this.status,
    operator = this.operator,
    infrastructure = this.infrastructure,
    offerType = this.offerType,
    loginRadius = this.loginRadius,
    maxAllowedTvApps = this.maxAllowedTvApps,
)
private fun MobileLineProfileIxreVo.createMobile(
    login: String
): AccountLine2 = AccountLine2(
    login = login,
    type = AccountLineType.Mobile.dbValue,
    status = this.status,
    operator = this.operator,
    msisdn = this.msisdn
)
/**
 * The same shape is used by createOmt and createOtt. Even when the id exists, status and operator
 * are read through the nullable nexttv block, so they may be null.
 */
private fun HeimdallUserProfilesIxreVo.createNextTv(
    login: String
): AccountLine2? {
    val nexttvId = nexttvId ?: return null
    if (nexttvId.isEmpty()) {
        return null
    }
    return AccountLine2(
        login = login,
        type = AccountLineType.NEXTTV.dbValue,
        status = nexttv?.status,
        operator = nexttv?.operator,
        nexttvId = nexttvId
    )
}

private fun HeimdallUserProfilesIxreVo.createOmt(
    login: String
): AccountLine2? {
    val omtId = omtId ?: return null
    if (omtId.isEmpty()) {
        return null
    }
    return AccountLine2(
        login = login,
        type = AccountLineType.OMT.dbValue,
        status = omt?.status,
        operator = omt?.operator,
        omtId = omtId
    )
}

private fun HeimdallUserProfilesIxreVo.createOtt(
    login: String
): AccountLine2? {
    val ottId = ottId ?: return null
    if (ottId.isEmpty()) {
        return null
    }
    return AccountLine2(
        login = login,
        type = AccountLineType.OTT.dbValue,
        status = ott?.status,
        operator = ott?.operator,
        ottId = ottId
    )
}

/**
 * An invalid profile returns null. Otherwise id must be non-null, because checkNotNull throws
 * IllegalStateException if it is not. A missing name becomes an empty string, and a null adult
 * flag counts as false.
 */
fun Gen8ProfileIxreVo.toSession(
    active: Boolean,
    login: String,
): Gen8Profile? {
    if (!isValid()) return null

    return Gen8Profile(
        id = checkNotNull(id),
        name = name ?: "",
        image = image,
        adult = adult == true,
        active = active,
        login = login,
    )
}
