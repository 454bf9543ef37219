/*
 * Implements the Android account authenticator by answering add, confirm and update requests with
 * an intent for an activity, which does the actual credential work. Each of those three methods
 * builds its intent through createIntent, which picks either a component named in the options
 * bundle or the constructor's activity class. The method then attaches the
 * AccountAuthenticatorResponse and the request details as extras. Token requests get an error
 * back, and feature checks report true.
 */
package accountauth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import org.slf4j.LoggerFactory

/**
 * AbstractAccountAuthenticator that hands the account screens over to an activity
 */
class AccountAuthenticator(private val context: Context, private val activityClass: Class<out Any>): AbstractAccountAuthenticator(context) {

    /**
     * Returns a fixed version string under PROPERTY_CURRENT_VERSION; the response and account type
     * are not read.
     */
    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle {
        val result = Bundle()
        result.putString("PROPERTY_CURRENT_VERSION", "2.0")
        return result
    }

    override fun addAccount(response: AccountAuthenticatorResponse, accountType: String, authTokenType: String?, requiredFeatures: Array<String>?, options: Bundle): Bundle {
        val result = Bundle()
        // AccountManager launches the intent stored under KEY_INTENT; the extras carry the
        // response object, so the activity can report its outcome back, along with the request
        // arguments.
        result.putParcelable(AccountManager.KEY_INTENT, createIntent(options)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("com.welvelia.android.accounts.accountType", accountType)
                .putExtra("com.welvelia.android.accounts.authType", authTokenType)
                .putExtra("com.welvelia.android.accounts.requiredFeatures", requiredFeatures)
                .putExtra("com.welvelia.android.accounts.options", options)
        )
        return result
    }

    override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle?): Bundle {
        val result = Bundle()
        // Unlike addAccount, the existing account's name and type are passed, and a fixed path is
        // set as intent data; updateCredentials sets a different path.
        result.putParcelable(AccountManager.KEY_INTENT, createIntent(options)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("com.welvelia.android.accounts.username", account.name)
                .putExtra("com.welvelia.android.accounts.accountType", account.type)
                .putExtra("com.welvelia.android.accounts.options", options)
                .setData(Uri.parse("/theme/account/cc2"))
        )
        return result
    }

    override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, loginOptions: Bundle): Bundle {
        // not supported
        val result = Bundle()
        // Only KEY_ERROR_MESSAGE is set, with no token, so callers never get an auth token here.
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "not supported")
        return result
    }

    override fun getAuthTokenLabel(authTokenType: String): String? {
        return null
    }

    override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<String>): Bundle {
        val result = Bundle()
        // Every feature list is reported as supported without checking the account or features.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
        return result
    }

    override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String?, loginOptions: Bundle?): Bundle {
        val result = Bundle()
        result.putParcelable(AccountManager.KEY_INTENT, createIntent(loginOptions)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                .putExtra("com.welvelia.android.accounts.username", account.name)
                .putExtra("com.welvelia.android.accounts.accountType", account.type)
                .putExtra("com.welvelia.android.accounts.authType", authTokenType)
                .putExtra("com.welvelia.android.accounts.options", loginOptions)
                .setData(Uri.parse("/theme/account/cp"))
        )
        return result
    }

    private fun createIntent(options: Bundle?): Intent {
        // With an ACTIVITY_INTENT string array in options, its first two elements become the
        // package and class names of the target component, and a shorter array throws. Null
        // options or a missing array fall back to the constructor's activity class.
        val pendingIntent = options?.getStringArray("ACTIVITY_INTENT")
        return if (pendingIntent != null) {
            Intent().apply {
                component = ComponentName(pendingIntent[0], pendingIntent[1])
            }
        } else {
            Intent(context, activityClass)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AccountAuthenticator::class.java)
    }
}
