package app.account.ui2

import com.dalrera.android.services.account.ui.model.LoginAccountProvider

/**
 * Internal callback raised when the user picks a LoginAccountProvider.LoginLink entry.
 */
internal interface LoginLinkListener {
    /**
     * To transmit the event when the user select a provider.
     */
    fun onLoginLinkSelected(loginLink: LoginAccountProvider.LoginLink)
}
