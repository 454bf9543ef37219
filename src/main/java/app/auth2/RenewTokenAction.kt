/*
 * Fetches a fresh token for the account from the holder's token manager, hands it to the caller
 * through the shared reference, and records the CasToken status under the label.
 */
package app.auth2

import app.storage3.StorageKey
import app.storage3.UpdateStatus
import com.dalrera.android.services.account.api.data.BaseAccount
import kotlin.jvm.internal.Ref
import session.AuthManagers

internal class RenewTokenAction(private val holder: AuthManagers,
                                private val account: BaseAccount,
                                private val service: AuthenticationDataServiceImpl,
                                private val label: String,
                                private val tokenHolder:Ref.ObjectRef<String>) {
    suspend operator fun invoke() {
        try {
            // any error will be handled at upper level
            val renewed = holder.tokenManager.getToken(account)

            service.saveFeatureStatus(label, StorageKey.CasToken, null, UpdateStatus.Success)

            tokenHolder.element = renewed.token
        } catch (t: Exception) {
            // inform our consumers
            service.saveFeatureStatus(label, StorageKey.CasToken, null, UpdateStatus.Failure)

            // The exception is rethrown after the Failure status is saved, so the caller still
            // handles it and the reference keeps its earlier value.
            throw t
        }
    }
}
