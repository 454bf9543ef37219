package app.auth

import android.content.Context
import authentication.CasAuthConfig
import account.repository.AccountManagerWrapper
import account.repository.AccountTokenProvider
import profile.OAuthUserProfileManager
import sfr.auth.CasAuth
import session.AuthManagers

/**
 * A factory used to create [CasAuth] service and all its components related to developer application.
 *
 * If you already have a factory that create all application components. Add the [CasAuth] creation in to it.
 *
 * Factory here is global to the application.
 */
object CasAuthFactory {

    fun createAuthComponents(context: Context, casAuthConfig: CasAuthConfig): AuthManagers {
        // Uses the application context so the components built here do not keep the caller's
        // Activity alive.
        val appContext = context.applicationContext

        val accountManagerWrapper = AccountManagerWrapper(appContext, appContext.getString(R.string.account_type))
        // Every call builds a new set of components; nothing is cached in this object.
        val casAuth = CasAuth(appContext, casAuthConfig, null)
        // Shares the same CasAuth instance as the profile manager below.
        val accountTokenProvider = AccountTokenProvider(casAuth, accountManagerWrapper)
        val oAuthUserProfileManager = OAuthUserProfileManager(casAuth)

        return AuthManagers(accountManagerWrapper, accountTokenProvider, casAuth, oAuthUserProfileManager)
    }
}
