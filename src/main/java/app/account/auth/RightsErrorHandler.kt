/*
 * Adds onSuccess to AccountErrorHandler's failure hooks; refreshUserRights reports through it.
 */
package app.account.auth

interface RightsErrorHandler : AccountErrorHandler {
    suspend fun onSuccess()
}
