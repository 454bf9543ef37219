package profile

import sfr.auth.CasAuth

/**
 * The user-profile manager of one account type, kept in its AuthManagers beside the token and
 * password-reset services; it reads the profile through the same CasAuth.
 */
class OAuthUserProfileManager(private val casAuth: CasAuth)
