/*
 * Groups account, token, password-reset and profile managers; the profile manager is private, so
 * outside code reads only three.
 */
package session

import auth.account.AccountManager2
import auth.account.PasswordResetService
import auth.account.TokenService
import profile.OAuthUserProfileManager

class AuthManagers(
    val accountManagerWrapper: AccountManager2,
    val tokenManager: TokenService,
    val passwordProvider: PasswordResetService,
    private val userProfileManager: OAuthUserProfileManager
)
