package auth.token

/**
 * A token could not be fetched for a reason other than those the token provider names.
 */
class TokenFetchException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
