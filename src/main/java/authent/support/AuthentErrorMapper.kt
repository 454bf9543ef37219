package authent.support

import androidx.annotation.StringRes
import sdk.account.AccountSdk
import app.account.auth.ActivationException
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.LoginException
import app.account.auth.NetworkException
import app.account.auth.ProfileException
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.TokenException
import app.model2.AppError
import app.error.ExceptionWrapper
import app.model.ApiResult
import authent.ui.R
import org.slf4j.LoggerFactory

/**
 * Utility class for mapping authentication errors to localized string resources.
 *
 * It supports two layers of error mapping:
 * - **High-level logic** (based on exception type) using [toStringRes]
 * - **Low-level granularity** (based on error code) using [matchesInternalCode]
 */
object AuthentErrorMapper {

    private val log = LoggerFactory.getLogger(AuthentErrorMapper::class.java)

    /**
     * Maps a high-level authentication exception to a corresponding localized string resource.
     *
     * @param authentException The exception thrown by the authentication layer
     * @param confirmRequest Indicates if the user is prompted to confirm an action (affects some messages)
     * @return The string resource ID to be shown to the user
     */
    @StringRes
    fun toStringRes(authentException: Exception, confirmRequest: Boolean): Int {
        // Branches are tried from top to bottom and the first match wins. If any specific
        // exception type here extends AuthenticationException, moving its branch below that one
        // would hide it.
        return when (authentException) {
            is ConfigurationException -> {
                R.string.authent_error_configuration
            }
            is ActivationException -> {
                R.string.authent_error_activation
            }
            is LoginException -> {
                // confirmRequest only changes the message for login, session and server errors. In
                // all three cases it shows the same confirm message.
                if (confirmRequest) {
                    R.string.authent_error_confirm
                } else {
                    R.string.authent_error_login
                }
            }
            is SessionException -> {
                if (confirmRequest) {
                    R.string.authent_error_confirm
                } else {
                    R.string.authent_error_login
                }
            }
            is NetworkException -> {
                R.string.authent_error_network
            }
            is ServerException -> {
                if (confirmRequest) {
                    R.string.authent_error_confirm
                } else {
                    R.string.authent_error_server
                }
            }
            is TokenException -> {
                R.string.authent_error_token
            }
            is ProfileException -> {
                R.string.authent_error_profile
            }
            is AuthenticationException -> {
                // This looks only at the direct cause, one level deep. A null or unlisted cause
                // gives the generic message.
                when (authentException.cause) {
                    is AccountSdk.AccountNotFoundException -> {
                        R.string.authent_error_account_not_found
                    }
                    is ExceptionWrapper -> {
                        R.string.authent_error_wrapped
                    }
                    else -> {
                        R.string.authent_error_generic
                    }
                }
            }
            else -> {
                R.string.authent_error_generic
            }
        }
    }

    /**
     * Determines whether a given [ApiResult] contains a [AppError.CodedError] with the specified [internalCode].
     *
     * This is useful for handling specific known API error codes,
     * even if they are not represented by a dedicated exception class.
     *
     * @param dataError The result from the authentication layer
     * @param internalCode The specific error code to match
     * @return `true` if the dataError matches the given code, `false` otherwise
     */
    fun matchesInternalCode(dataError: ApiResult<out AppError>, internalCode: String): Boolean {
        // Any result that is not a WsError gives null here, so the method returns false.
        val wsError = (dataError as? ApiResult.WsError)?.wsError
        // The code must match exactly, with case and whitespace counted, and only on a
        // CodedError.
        return wsError is AppError.CodedError
                && internalCode == wsError.internalCode
    }
}
