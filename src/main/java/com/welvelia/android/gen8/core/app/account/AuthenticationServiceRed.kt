/*
 * Exposes the account authenticator through the AuthenticatorService base and ties it to
 * AuthenticatorActivityRed.
 */
package com.welvelia.android.gen8.core.app.account

import accountauth.AccountAuthenticator
import androidx.compose.runtime.internal.StabilityInferred
import app.service.AuthenticatorService

/**
 * A service providing the account authenticator.
 */
@StabilityInferred(parameters = 0)
internal class AuthenticationServiceRed : AuthenticatorService() {

    override fun createAuthenticator(): AccountAuthenticator {
        // Passes the application context rather than the service itself, along with the activity
        // class to launch.
        return AccountAuthenticator(applicationContext, AuthenticatorActivityRed::class.java)
    }
}
