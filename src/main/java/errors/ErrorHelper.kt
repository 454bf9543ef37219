package errors

import androidx.annotation.StringRes
import authent.R

/**
 * Message of a failed sign-in, from the result type the account manager gives
 * (auth.account.AccountRepository.LoginResult): the same messages as for the session errors.
 */
object ErrorHelper {

    @StringRes
    fun buildMessage(resultType: Int, confirmRequest: Boolean): Int = when (resultType) {
        // bad credentials, or a known login with a wrong password
        1, 9 -> if (confirmRequest) R.string.authent_error_confirm else R.string.authent_error_login
        // unknown login, unknown account type
        8, 2 -> R.string.authent_error_account_not_found
        // bad country
        7 -> R.string.authent_error_activation
        // front-end refusal
        10 -> R.string.authent_error_token
        // locked account
        0 -> R.string.authent_error_configuration
        // the sign-in service not reached (network failure)
        3 -> R.string.common_error_network
        else -> R.string.authent_error_generic
    }
}
