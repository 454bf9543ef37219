package app.auth2

/**
 * The config of the [AuthenticationDataService]
 *
 * @param wsUserAgent user-agent for the Ws Request
 * @param appId SDK identifier to use
 * @param deviceId Device unique identifier to use
 * @param heimdallEndpoint Heimdall server url hosting restful api for the Authentication Dataservice
 * @param daltevelEndpoint Daltevel server url hosting restful api for the Authentication Dataservice
 * @param gaiaEndpoint Gaia server url hosting restful api for the Authentication Dataservice
 * @param enableKpiSiebelIdSwap True to activate the user profile siebel id swap for kpi management
 * @param userProfilesValidityMs duration in milliseconds during which user profiles in database are considered valid
 * @param doGetUserRights True to enable user rights management otherwise false
 * @param userRightsValidityMs duration in milliseconds during which user rights in database are considered valid
 * @param userRightsCachePolicy Policy to manage user rights cache cleanup
 * @param doGetGen8Profile True to turn on gen 8 profile management
 * @param gen8ProfilesValidityMs duration in milliseconds during which gen8 profile in database are considered valid
 * @param useTokenCache true to enable token cache false otherwise.
 * @param tokenValidityMs duration in milliseconds during which tokens stored in database are considered valid see [useTokenCache]
 * @param tokenRenewalMs time in milliseconds before oauth token expiration when Authentication Data Service starts trying to renew it
 * @param externalTokenRenewer Optional token renewer delegate; not retained, [getExternalTokenRenewer] always returns null
 * @param defaultSupportedAccountType the default supported account types
 */
class AuthenticationConfig(
        val wsUserAgent: String,
        val appId: String,
        val deviceId: String,
        val heimdallEndpoint:  String,
        val daltevelEndpoint:  String,
        val gaiaEndpoint: String,
        val userProfilesValidityMs: Long = 12 * 60 * 60 * 1_000,
        val doGetUserRights: Boolean = true,
        val userRightsValidityMs: Long = 12 * 60 * 60 * 1_000,
        val userRightsCachePolicy: UserRightsCachePolicy = UserRightsCachePolicy.ALWAYS,
        val doGetGen8Profile: Boolean = false,
        val gen8ProfilesValidityMs: Long = 24 * 60 * 60 * 1_000,
        val useTokenCache: Boolean = true,
        val tokenValidityMs: Long = 24 * 60 * 60 * 1_000,
        val tokenRenewalMs: Long = 18 * 60 * 60 * 1_000,
        externalTokenRenewer: ExternalTokenRenewer? = null,
        val defaultSupportedAccountType: List<String>,
        val enableKpiSiebelIdSwap: Boolean = false
) {

    /**
     * Constructor defaults worked out: 12 * 60 * 60 * 1_000 = 43,200,000 ms (12 h) for profiles
     * and rights, 86,400,000 ms (24 h) for gen8 profiles and tokens, and 64,800,000 ms (18 h) for
     * token renewal.
     */
    fun getExternalTokenRenewer(): ExternalTokenRenewer? = null

    /**
     * Includes deviceId, appId and every endpoint, so anything that logs this config logs them
     * too.
     */
    override fun toString(): String  = "AuthenticationDataServiceConfig(" +
            "wsUserAgent=$wsUserAgent, " +
            "appId=$appId, " +
            "deviceId=$deviceId, " +
            "heimdallEndpoint=$heimdallEndpoint, " +
            "daltevelEndpoint=$daltevelEndpoint, " +
            "gaiaEndpoint=$gaiaEndpoint, " +
            "userProfilesValidityMs=$userProfilesValidityMs, " +
            "doGetUserRights=$doGetUserRights, " +
            "userRightsValidityMs=$userRightsValidityMs, " +
            "userRightsCachePolicy=$userRightsCachePolicy, " +
            "doGetGen8Profile=$doGetGen8Profile, " +
            "gen8ProfilesValidityMs=$gen8ProfilesValidityMs, " +
            "useTokenCache=$useTokenCache, " +
            "tokenValidityMs=$tokenValidityMs, " +
            "tokenRenewalMs=$tokenRenewalMs, " +
            "externalTokenRenewer=${getExternalTokenRenewer()}, " +
            "defaultSupportedAccountType=$defaultSupportedAccountType, "+
            "enableKpiSiebelIdSwap=$enableKpiSiebelIdSwap" +
            ")"


    /**
     * Compares every constructor value field by field. defaultSupportedAccountType compares by
     * list content and order, not identity. Any field added here must also be added to hashCode,
     * or equal configs could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthenticationConfig) return false

        if (this.wsUserAgent != other.wsUserAgent) return false
        if (this.appId != other.appId) return false
        if (this.deviceId != other.deviceId) return false
        if (this.heimdallEndpoint != other.heimdallEndpoint) return false
        if (this.daltevelEndpoint != other.daltevelEndpoint) return false
        if (this.gaiaEndpoint != other.gaiaEndpoint) return false
        if (this.userProfilesValidityMs != other.userProfilesValidityMs) return false
        if (this.doGetUserRights != other.doGetUserRights) return false
        if (this.userRightsValidityMs != other.userRightsValidityMs) return false
        if (this.userRightsCachePolicy != other.userRightsCachePolicy) return false
        if (this.doGetGen8Profile != other.doGetGen8Profile) return false
        if (this.gen8ProfilesValidityMs != other.gen8ProfilesValidityMs) return false
        if (this.useTokenCache != other.useTokenCache) return false
        if (this.tokenValidityMs != other.tokenValidityMs) return false
        if (this.tokenRenewalMs != other.tokenRenewalMs) return false

        // Both sides always return null, so this check always passes and the renewer given to the
        // constructor never affects equality.
        if (this.getExternalTokenRenewer() != other.getExternalTokenRenewer()) return false

        if (this.defaultSupportedAccountType != other.defaultSupportedAccountType) return false

        return this.enableKpiSiebelIdSwap == other.enableKpiSiebelIdSwap        }

    /**
     * Folds the same fields in the same order as equals, multiplying by 31 at each step. Booleans
     * count as 1 or 0, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = this.wsUserAgent.hashCode()
        result = 31 * result + this.appId.hashCode()
        result = 31 * result + this.deviceId.hashCode()
        result = 31 * result + this.heimdallEndpoint.hashCode()
        result = 31 * result + this.daltevelEndpoint.hashCode()
        result = 31 * result + this.gaiaEndpoint.hashCode()
        result = 31 * result + this.userProfilesValidityMs.hashCode()
        result = 31 * result + if (this.doGetUserRights) 1 else 0
        result = 31 * result + this.userRightsValidityMs.hashCode()
        result = 31 * result + this.userRightsCachePolicy.hashCode()
        result = 31 * result + if (this.doGetGen8Profile) 1 else 0
        result = 31 * result + this.gen8ProfilesValidityMs.hashCode()
        result = 31 * result + if (this.useTokenCache) 1 else 0
        result = 31 * result + this.tokenValidityMs.hashCode()
        result = 31 * result + this.tokenRenewalMs.hashCode()
        // Always adds 0, since getExternalTokenRenewer always returns null.
        result = 31 * result + (this.getExternalTokenRenewer()?.hashCode() ?: 0)
        result = 31 * result + this.defaultSupportedAccountType.hashCode()
        result = 31 * result + if (this.enableKpiSiebelIdSwap) 1 else 0
        return result
    }
}
