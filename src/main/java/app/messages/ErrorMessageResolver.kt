package app.messages

import app.settings.AppInfo
import sdk.account.AccountSdk

/**
 * Gives the addresses of the account-security services: 4 the account-security (ASC) service, 5
 * its RBP variant, 0 the legacy password-reset service. Each is a service under the app's one
 * base-URL setting (AppInfo), read through the context of the account SDK.
 */
object ErrorMessageResolver {

    /**
     * The base URL of the account-security service for [index]; it ends with "/".
     */
    fun getStatic(index: Int): String = baseUrl() + "asc/"

    /**
     * The base URL of the legacy password-reset service; it ends with "/".
     */
    fun messageFor(index: Int): String = baseUrl() + "reset/"

    private fun baseUrl(): String = AppInfo.readBaseUrl(AccountSdk.getInstance().settings.context)
}
