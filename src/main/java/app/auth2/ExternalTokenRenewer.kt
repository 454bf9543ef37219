package app.auth2

/**
 * Gives a token for an account in place of the account manager of its type; null when it has
 * none, and the account manager is asked then.
 */
interface ExternalTokenRenewer {
    suspend fun renew(login: String, accountType: String): String?
}
