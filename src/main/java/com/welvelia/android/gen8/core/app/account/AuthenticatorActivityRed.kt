/*
 * An account activity whose login account provider is fixed to one default set.
 */
package com.welvelia.android.gen8.core.app.account

import app.account.ui.AccountActivity
import androidx.compose.runtime.internal.StabilityInferred
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import provider.DefaultLoginAccounts

@StabilityInferred(parameters = 0)
class AuthenticatorActivityRed : AccountActivity() {

    /**
     * accountType is ignored, and every call returns the same ACCOUNT_RED_DEF provider.
     */
    override fun createAccountProvider(accountType: String?): LoginAccountProvider {
        return DefaultLoginAccounts.ACCOUNT_RED_DEF
    }
}
