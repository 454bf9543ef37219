/*
 * Supplies the string values of AsyncStringSource from the signed-in account. Each override reads
 * one field from authenticationDataService (account data keys, account lines or the current user),
 * except getUserId, which asks accountResolver. The class holds only the injector reference, so
 * its results change as the account changes.
 */
package app.injector

import app.account3.AccountDataKey
import app.account3.AccountLineType
import app.account3.getAccountValue
import app.playback2.AsyncStringSource

/**
 * Each getter queries authenticationDataService again on every call. A null result means the data is absent.
 */
internal class KafkaBrokerAuthentCallbackImpl(
    private val injector: AbstractGen8Injector
) : AsyncStringSource() {

    override suspend fun getAuthToken(): String? {
        return injector.authenticationDataService.getAccountData()?.getAccountValue(AccountDataKey.AscId)
    }

    override suspend fun getSessionId(): String? {
        return injector.authenticationDataService.getAccountData()?.getAccountValue(AccountDataKey.SiebelId)
    }

    /**
     * This takes the first account line whose type is Mobile, in list order. With no Mobile line,
     * or an empty list, the result is null.
     */
    override suspend fun getDeviceId(): String? {
        return injector.authenticationDataService.getAccountLines().find {
            it.type == AccountLineType.Mobile
        }?.msisdn
    }

    override suspend fun getUserId(): String? {
        // injector.appContext is passed along with authenticationDataService, so the operator is
        // worked out from both.
        return injector.accountResolver.getOperator(injector.appContext, injector.authenticationDataService)
    }

    override suspend fun getProfileId(): String? {
        return injector.authenticationDataService.getAccountData()?.getAccountValue(AccountDataKey.OttId)
    }

    /**
     * This is the only getter with a non-null return. Missing account data or a missing ProcableId
     * value becomes an empty string, so absence shows here as "" rather than null.
     */
    override suspend fun getLicenseUrl(): String {
        return injector.authenticationDataService.getAccountData()?.getAccountValue(AccountDataKey.ProcableId) ?: ""
    }

    /**
     * This returns the id of the current user, or null when there is no current user.
     */
    override suspend fun getCertificate(): String? {
        return injector.authenticationDataService.getCurrentUser()?.id
    }
}
