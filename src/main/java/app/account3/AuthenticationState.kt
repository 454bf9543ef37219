package app.account3

/**
 * The signed-in account as the session service publishes it: its login and account type. A null
 * state means nobody is signed in.
 */
data class AuthenticationState(val login: String, val accountType: String) {
    /** The name the account is shown under: its login. */
    val displayName: String get() = login
}
