/*
 * Flattens a user's profile data and rights data into string-keyed maps, keyed by AccountDataKey
 * database values, and builds the list of account lines for a login. A map entry is written only
 * when its source value is non-null, so an absent field leaves no key at all rather than a null
 * value. Lists and service collections are stored as Gson JSON text, and booleans as the strings
 * true and false. buildAccounts relies on the ProfileFactory extensions for each line.
 */
package authent.ws

import app.account3.AccountDataKey
import app.profile.HeimdallUserProfilesIxreVo
import app.rights.UserRightsIxreVo
import app.storage3.AccountLine2
import com.google.gson.Gson

object UserProfileMapper {


    /**
     * Returns a mutable map, so callers can add further keys. For example, a profile with only
     * lastName and ottId set gives a two-entry map. The ott, whiteLabel, omt and nexttv blocks are
     * read with safe calls, so a missing block skips all of its keys.
     */
    fun toProfileMap(userProfiles: HeimdallUserProfilesIxreVo): MutableMap<String, String?> = mutableMapOf<String, String?>().apply {
        userProfiles.civility?.let {
            put(AccountDataKey.Civility.dbValue, it)
        }
        userProfiles.lastName?.let {
            put(AccountDataKey.LastName.dbValue, it)
        }
        userProfiles.firstName?.let {
            put(AccountDataKey.FirstName.dbValue, it)
        }
        userProfiles.status?.let {
            put(AccountDataKey.Status.dbValue, it)
        }
        userProfiles.siebelId?.let {
            put(AccountDataKey.SiebelId.dbValue, it)
        }
        userProfiles.originalSiebelId?.let {
            put(AccountDataKey.OriginalSiebelId.dbValue, it)
        }
        userProfiles.procableId?.let {
            put(AccountDataKey.ProcableId.dbValue, it)
        }
        userProfiles.ascId?.let {
            put(AccountDataKey.AscId.dbValue, it)
        }
        userProfiles.logins?.let {
            // Logins is stored as its Gson JSON encoding, so readers must parse it back rather
            // than treat it as a plain value.
            put(AccountDataKey.Logins.dbValue, Gson().toJson(it))
        }
        userProfiles.suggestedLogins?.let {
            put(AccountDataKey.SuggestedLogins.dbValue, Gson().toJson(it))
        }

        // From ott
        userProfiles.ottId?.let {
            put(AccountDataKey.OttId.dbValue, it)
        }
        userProfiles.ott?.operator?.let {
            put(AccountDataKey.OttOperator.dbValue, it)
        }
        userProfiles.ott?.status?.let {
            put(AccountDataKey.OttStatus.dbValue, it)
        }

        // From white label
        userProfiles.whiteLabel?.contractId?.let {
            put(AccountDataKey.WhiteLabelContractId.dbValue, it)
        }
        userProfiles.whiteLabel?.externalId?.let {
            put(AccountDataKey.WhiteLabelExternalId.dbValue, it)
        }
        userProfiles.whiteLabel?.operator?.let {
            put(AccountDataKey.WhiteLabelOperator.dbValue, it)
        }
        userProfiles.whiteLabel?.status?.let {
            put(AccountDataKey.WhiteLabelStatus.dbValue, it)
        }

        // From OMT
        userProfiles.omtId?.let {
            put(AccountDataKey.OmtId.dbValue, it)
        }
        userProfiles.omt?.operator?.let {
            put(AccountDataKey.OmtOperator.dbValue, it)
        }
        userProfiles.omt?.services?.let {
            put(AccountDataKey.OmtServices.dbValue, Gson().toJson(it))
        }
        userProfiles.omt?.status?.let {
            put(AccountDataKey.OmtStatus.dbValue, it)
        }

        // From NextTV
        userProfiles.nexttvId?.let {
            put(AccountDataKey.NextTvId.dbValue, it)
        }
        userProfiles.nexttv?.operator?.let {
            put(AccountDataKey.NextTvOperator.dbValue, it)
        }
        userProfiles.nexttv?.services?.let {
            put(AccountDataKey.NextTvServices.dbValue, Gson().toJson(it))
        }
        userProfiles.nexttv?.status?.let {
            put(AccountDataKey.NextTvStatus.dbValue, it)
        }
    }

    /**
     * Unlike toProfileMap, the result is declared as Map. The rmcsport block contributes up to
     * three keys: offer, status and url.
     */
    fun toRightsMap(userRights: UserRightsIxreVo): Map<String, String?> = mutableMapOf<String, String?>().apply {
        // From rmcsport
        userRights.rmcsport?.offer?.let {
            put(AccountDataKey.RmcSportOffer.dbValue, it)
        }
        userRights.rmcsport?.status?.let {
            put(AccountDataKey.RmcSportStatus.dbValue, it)
        }
        userRights.rmcsport?.url?.let {
            put(AccountDataKey.RmcSportUrl.dbValue, it)
        }

        // Other rights
        userRights.startover?.let {
            // A startover of true is stored as "true" and false as "false", while null adds no
            // key. Npvr follows the same rule.
            put(AccountDataKey.StartOver.dbValue, if (it) "true" else "false")
        }
        userRights.npvr?.let {
            put(AccountDataKey.Npvr.dbValue, if (it) "true" else "false")
        }
        userRights.status?.let {
            put(AccountDataKey.RightsStatus.dbValue, it)
        }
        userRights.geolocation?.let {
            put(AccountDataKey.Geolocation.dbValue, it)
        }
    }

    /**
     * The result lists OTT, OMT and NextTV first, then every landline, then every mobile line, all
     * carrying the same login. For example, a profile with an ottId, an empty omtId, no nexttvId
     * and two landlines yields three lines: the OTT line and the two landline lines.
     */
    fun buildAccounts(login: String, heimdallUserProfiles: HeimdallUserProfilesIxreVo): List<AccountLine2> {
        return buildList {
            heimdallUserProfiles.ottProfile(login)?.let { add(it) }
            heimdallUserProfiles.omtProfile(login)?.let { add(it) }
            heimdallUserProfiles.nextTvProfile(login)?.let { add(it) }
            addAll(heimdallUserProfiles.landLines.map { it.landlineProfile(login) })
            addAll(heimdallUserProfiles.mobileLines.map { it.mobileProfile(login) })
        }
    }
}
