package security

import app.settings.AppInfo
import sdk.account.AccountSdk

/**
 * Gives the address of the CAS token service for each CAS mode. Every one is the "cas" service
 * under the app's one base-URL setting (AppInfo), read through the context of the account SDK.
 */
object AccountSfrSecurityManager {

    const val CAS_ENDPOINT = 0

    const val CAS_VIP_ENDPOINT = 1

    const val CAS_MAIL_ENDPOINT = 2

    const val CAS_RBP_ENDPOINT = 3

    /**
     * The base URL of the CAS service for [key]; it ends with "/".
     */
    fun getStatic(key: Int): String =
        AppInfo.readBaseUrl(AccountSdk.getInstance().settings.context) + "cas/"
}
