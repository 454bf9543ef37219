package app.injector

import app.account3.AccountDataKey
import app.account3.AccountLineType
import app.account3.extractValue
import app.playback2.AsyncStringSource

/**
 * Each getter queries accountApi again on every call. A null result means the data is absent.
 */
class KafkaBrokerAuthentCallbackImpl(
    private val injector: AbstractGen8Injector
) : AsyncStringSource() {

    override suspend fun getAscId(): String? {
        return injector.accountApi.getAccountData()?.extractValue(AccountDataKey.AscId)
    }

    override suspend fun getCrmId(): String? {
        // The CRM id is read from the SiebelId key.
        return injector.accountApi.getAccountData()?.extractValue(AccountDataKey.SiebelId)
    }

    override suspend fun getMsisdn(): String? {
        // Takes the first Mobile line. Null if there is none or it has no msisdn.
        return injector.accountApi.getAccountLines().find {
            it.type == AccountLineType.Mobile
        }?.msisdn
    }

    override suspend fun getUserId(): String? {
        return injector.notificationService.getOperator(injector.appContext, injector.accountApi)
    }

    override suspend fun getOttId(): String? {
        return injector.accountApi.getAccountData()?.extractValue(AccountDataKey.OttId)
    }

    override suspend fun getProcableId(): String? {
        return injector.accountApi.getAccountData()?.extractValue(AccountDataKey.ProcableId)
    }

    override suspend fun getProfile(): String? {
        // Null when there is no current user.
        return injector.accountApi.getCurrentUser()?.id
    }
}
