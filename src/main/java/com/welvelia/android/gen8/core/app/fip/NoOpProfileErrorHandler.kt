/*
 * Password reset callback whose success, password error and profile error handlers all do nothing,
 * so any exception passed in is ignored.
 */
package com.welvelia.android.gen8.core.app.fip

import app.account.auth.AuthenticationException
import app.account.auth.PasswordResetCallback
import app.account.auth.ProfileException

class NoOpProfileErrorHandler : PasswordResetCallback {

    override suspend fun onSuccess() {
        // No-op
    }

    override suspend fun onPasswordError(exception: AuthenticationException) {
        // No-op
    }

    override suspend fun onProfileError(exception: ProfileException) {
        // No-op
    }

}
