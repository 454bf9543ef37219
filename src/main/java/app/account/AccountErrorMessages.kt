/*
 * Turns an integer account error code into something the UI can show. getErrorStringRes returns a
 * string resource id and lets a confirmation request pick its own text for codes 1 and 9.
 * getErrorMessage resolves the text through a Context and fills the brand into the message for
 * code 8. The two tables do not agree code by code, so changing one leaves the other as it is.
 */
package app.account

import android.content.Context

import androidx.annotation.StringRes

import account.R

/**
 * Maps account errors to UI display messages.
 */
class AccountErrorMessages {
    companion object {
        /**
         * Get the error message resource for display in UI.
         */
        @StringRes
        fun getErrorStringRes(exceptionType: Int, confirmRequest: Boolean): Int {
            // Codes 4, 5 and 6 and any unlisted code, including 11, share the same resource; only
            // codes 1 and 9 read confirmRequest.
            return when (exceptionType) {
                0 -> R.string.account_error_type_0
                1 -> {
                    if (confirmRequest) R.string.account_error_confirm_request else R.string.account_error_type_1
                }
                2 -> R.string.account_error_type_2
                3 -> R.string.common_error_network
                4 -> R.string.error_unavailable_service
                5 -> R.string.error_unavailable_service
                6 -> R.string.error_unavailable_service
                7 -> R.string.account_error_bad_country
                8 -> R.string.account_error_type_8
                9 -> if (confirmRequest) R.string.account_error_confirm_request else R.string.account_error_type_9
                10 -> R.string.account_error_type_10
                else -> R.string.error_unavailable_service
            }
        }

        /**
         * Get error message as string (for simple text display).
         */
        fun getErrorMessage(context: Context, exceptionType: Int, brand: String): String {
            return when (exceptionType) {
                // Unlike in getErrorStringRes, codes 0, 1, 2 and 9 get the generic resource here,
                // and code 10 reaches it through else.
                0, 1, 2, 4, 5, 6, 9 -> context.getString(R.string.error_unavailable_service)

                3 -> context.getString(R.string.common_error_network)

                7 -> context.getString(R.string.account_error_bad_country)

                8 -> context.getString(
                    R.string.password_bad_login,
                    brand,
                )

                11 -> context.getString(R.string.forgot_password_no_media)

                else -> context.getString(R.string.error_unavailable_service)
            }
        }
    }
}
