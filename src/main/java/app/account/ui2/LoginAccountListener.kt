package app.account.ui2

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import com.dalrera.android.services.account.ui.model.LoginAccountProvider

/**
 * Callbacks from the account login screen to its host: errors, dialogs, cancellation, provider
 * choice and provider list changes. showChoices passes resource ids, not resolved text.
 */
interface LoginAccountListener {
    /**
     * To show the error information.
     */
    fun onError(url: String)

    /**
     * To transmit the login, account type and token of the logged-in account.
     */
    fun showDialog(login: String, accountType: String, token:String)

    /**
     * To transmit the event when the user cancels the account login.
     */
    fun onCancel()

    /**
     * To transmit the event when the user has selected a provider.
     */
    fun onProviderSelected(provider: LoginAccountProvider, username: String)

    /**
     * to transmit the new list of providers
     */
    fun onProvidersUpdated(currentProvider: LoginAccountProvider, providers: List<LoginAccountProvider>)

    /**
     * Show the list of choices.
     */
    fun showChoices(@StringRes title: Int, @ArrayRes resItemsId: Int)
}
