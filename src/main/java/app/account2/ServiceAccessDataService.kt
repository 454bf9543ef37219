package app.account2

import android.content.Context
import androidx.annotation.WorkerThread
import app.access.AccessStatus
import app.account.auth.AccountRepository
import app.account.mapping.toAccount
import app.account.resolver.AccountTypeResolver
import app.account3.AccountLineType
import app.deeplink2.AccessState
import app.deeplink2.ContentAccessState
import app.features.FeatureConfig
import app.features.RestrictedModeProvider
import app.glide.StringResources
import app.model.Outcome
import com.dalrera.android.tv.authent.model.AccountLine
import com.google.gson.Gson
import com.welvelia.android.gen8.core.model.TviServiceAccess
import config.SingletonProvider
import privacy.repository.ConsentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Service allowing to implement the logics of checking the authenticated user data service access.
 */
class ServiceAccessDataService internal constructor(
    private val authenticationDataService: AccountRepository,
    private val configDataService: ConsentRepository,
    private val accountTypeResolver: AccountTypeResolver,
    private val gen8RuntimeConfig: FeatureConfig,
    private val gen8UiConfig: RestrictedModeProvider
) {
    companion object {
        private val logger = LoggerFactory.getLogger(ServiceAccessDataService::class.java)
    }

    /**
     * Suspending function checking if authenticated user is authorized to perform a rent / purchase.
     *
     * @param context required to access application resources.
     * @param isOnRent determines if service presents movies on rent.
     * @param isOnSell determines if service presents movies on sell.
     * @return AccessState subclass object depending on authenticated user service access.
     */
    suspend fun getRentPurchaseServiceAccess(context: Context, isOnRent: Boolean, isOnSell: Boolean): AccessState {
        // Get authenticated user account data
        val accountData = authenticationDataService.getAccountData()

        // With no account data, no account lines are read and the generic not-authorized message
        // is returned.
        accountData ?: run {
            return AccessState.NotAuthorized(context.getString(StringResources.not_authorized_default_message))
        }

        // Get available subscriptions from account lines
        val allAccountLines = authenticationDataService.getAccountLines()
        val resolveOutcome = accountTypeResolver.resolveLines(accountLines = allAccountLines)

        // Any outcome other than Success, not just Error, ends with the default message.
        if (resolveOutcome !is Outcome.Success) {
            return AccessState.NotAuthorized(context.getString(StringResources.not_authorized_default_message))
        }
        val subscriptions = resolveOutcome.value

        // Get service access
        val accountLinesServiceAccess = mutableListOf<AccountLineServiceAccess>()
        for (accountLine in subscriptions) {
            // Lines that cannot be mapped are skipped. If all of them are skipped, the list stays
            // empty and the blocked message at the end is returned, not the default one.
            val gen8Subscription = accountLine.toAccount() ?: continue

            val serviceAccess = when (val res = configDataService.fetchServiceConsent(serviceLine = gen8Subscription)) {
                is Outcome.Success -> {
                    res.value
                }
                is Outcome.Failure -> {
                    // A single failing line fails the whole check, even if another line would have
                    // been authorized.
                    return AccessState.NotAuthorized(context.getString(StringResources.not_authorized_default_message))
                }
            }

            accountLinesServiceAccess.add(AccountLineServiceAccess(accountLine, serviceAccess))
        }

        // Merge service access outcome
        if (accountLinesServiceAccess.isNotEmpty()) {
            // Statuses are ranked, not combined. One AUTHORIZED line wins over any number of
            // REDIRECTED, SUSPENDED or TERMINATED lines, and REDIRECTED wins over the other two.
            // For example, [SUSPENDED, REDIRECTED] gives Redirected.
            return if (accountLinesServiceAccess.any { it.serviceAccess == AccessStatus.AUTHORIZED }) {
                // Even with an authorized line, rent / purchase is only Open when the runtime flag
                // allows it. Otherwise the user is redirected, the same as for a REDIRECTED line.
                if (!gen8RuntimeConfig.isRentPurchase) {
                    // Both rent and sell use the action text, rent only uses the help text, and
                    // sell only or neither uses the description.
                    val text = if (isOnRent && isOnSell) gen8UiConfig.getActionText(context)
                    else if (isOnRent) gen8UiConfig.getHelpText(context)
                    else gen8UiConfig.getDescription(context)
                    AccessState.Redirected(message = text)
                } else {
                    AccessState.Open
                }
            } else if (accountLinesServiceAccess.any { it.serviceAccess == AccessStatus.REDIRECTED }) {
                val text = if (isOnRent && isOnSell) gen8UiConfig.getActionText(context)
                else if (isOnRent) gen8UiConfig.getHelpText(context)
                else gen8UiConfig.getDescription(context)
                AccessState.Redirected(message = text)
            } else if (accountLinesServiceAccess.any { it.serviceAccess == AccessStatus.SUSPENDED || it.serviceAccess == AccessStatus.TERMINATED }) {
                // The status is computed from every account line, not only from the resolved
                // subscriptions that were checked.
                val statusFlag = accountTypeResolver.getLinesStatus(allAccountLines)
                // Without a status, SUSPENDED / TERMINATED falls back to the same blocked message
                // as any other status.
                if (statusFlag != null) {
                    AccessState.Restricted(restrictedMode = statusFlag)
                } else {
                    AccessState.NotAuthorized(message = context.getString(StringResources.rent_purchase_service_access_blocked_message))
                }
            } else {
                AccessState.NotAuthorized(message = context.getString(StringResources.rent_purchase_service_access_blocked_message))
            }
        }
        // Reached when the resolver returned no lines or none could be mapped.
        return AccessState.NotAuthorized(message = context.getString(StringResources.rent_purchase_service_access_blocked_message))
    }

    /**
     * Suspending function checking if authenticated user is authorized to subscribe to a pass.
     *
     * @param context required to access application resources.
     * @return ContentAccessState subclass object depending on authenticated user service access.
     */
    suspend fun getSubscribePassServiceAccess(context: Context): ContentAccessState {
        // Get authenticated user account data
        val accountData = authenticationDataService.getAccountData()

        accountData ?: run {
            return ContentAccessState.NotAuthorized(message = context.getString(StringResources.not_authorized_default_message))
        }

        // Get available subscriptions from account lines
        val allAccountLines = authenticationDataService.getAccountLines()
        val resolveOutcome = accountTypeResolver.resolveLines(accountLines = allAccountLines)

        if (resolveOutcome !is Outcome.Success) {
            return ContentAccessState.NotAuthorized(message = context.getString(StringResources.not_authorized_default_message))
        }
        val subscriptions = resolveOutcome.value

        // Get service access
        val accountLinesServiceAccess = mutableListOf<AccountLineServiceAccess>()
        for (subscription in subscriptions) {
            val gen8Subscription = subscription.toAccount() ?: continue

            // Per-line status comes from updateServiceConsent here, while the rent / purchase
            // check uses fetchServiceConsent and TVi uses saveServiceConsent. Any Error stops the
            // check.
            val serviceAccess = when (val res = configDataService.updateServiceConsent(serviceLine = gen8Subscription)) {
                is Outcome.Success -> {
                    res.value
                }
                is Outcome.Failure -> {
                    return ContentAccessState.NotAuthorized(message = context.getString(StringResources.not_authorized_default_message))
                }
            }

            accountLinesServiceAccess.add(AccountLineServiceAccess(subscription, serviceAccess))
        }

        // Merge service access outcome
        if (accountLinesServiceAccess.isNotEmpty()) {
            // Unlike rent / purchase, an authorized line opens pass subscription with no runtime
            // flag check.
            return if (accountLinesServiceAccess.any { it.serviceAccess  == AccessStatus.AUTHORIZED }) {
                ContentAccessState.Open
            } else if (accountLinesServiceAccess.any { it.serviceAccess == AccessStatus.REDIRECTED }) {
                // A pass redirect always uses the short text, whatever the rent / sell context.
                ContentAccessState.Redirected(message = gen8UiConfig.getShortText(context))
            } else if (accountLinesServiceAccess.any { it.serviceAccess == AccessStatus.SUSPENDED || it.serviceAccess == AccessStatus.TERMINATED }) {
                val statusFlag = accountTypeResolver.getLinesStatus(allAccountLines)
                if (statusFlag != null) {
                    ContentAccessState.Restricted(restrictedMode = statusFlag)
                } else {
                    ContentAccessState.NotAuthorized(message = context.getString(StringResources.subscribe_pass_service_access_blocked_message))
                }
            } else {
                ContentAccessState.NotAuthorized(message = context.getString(StringResources.subscribe_pass_service_access_blocked_message))
            }
        }

        return ContentAccessState.NotAuthorized(message = context.getString(StringResources.subscribe_pass_service_access_blocked_message))
    }

    /**
     * Suspending function checking if authenticated user is authorized to access digital TV.
     *
     * @param context required to access application resources.
     * @return TviServiceAccess subclass object depending on authenticated user service access.
     */
    suspend fun getTviServiceAccess(context: Context) : TviServiceAccess {
        // Get authenticated user account data
        val accountData = authenticationDataService.getAccountData()

        accountData ?: run {
            return TviServiceAccess.NotAuthorized(message = context.getString(StringResources.not_authorized_default_message))
        }

        // Get available subscriptions from account lines
        val allAccountLines = authenticationDataService.getAccountLines()
        val resolveOutcome = accountTypeResolver.resolveLines(accountLines = allAccountLines)

        if (resolveOutcome !is Outcome.Success) {
            return TviServiceAccess.NotAuthorized(message = context.getString(StringResources.not_authorized_default_message))
        }
        val subscriptions = resolveOutcome.value

        // Get service access
        val accountLinesServiceAccess = mutableListOf<AccountLineServiceAccess>()
        for (subscription in subscriptions) {
            val gen8Subscription = subscription.toAccount() ?: continue

            // Any Error from the per-line status call ends the check with the default message,
            // even if other lines succeeded.
            val serviceAccess = when (val res = configDataService.saveServiceConsent(serviceLine = gen8Subscription)) {
                is Outcome.Success -> {
                    res.value
                }
                is Outcome.Failure -> {
                    return TviServiceAccess.NotAuthorized(message = context.getString(StringResources.not_authorized_default_message))
                }
            }

            accountLinesServiceAccess.add(AccountLineServiceAccess(subscription, serviceAccess))
        }

        // Merge service access outcome
        if (accountLinesServiceAccess.isNotEmpty()) {
            // Only authorized lines can be used for TVi. The other statuses are looked at only
            // when this list is empty.
            val tetrisLines = accountLinesServiceAccess.filter { it.serviceAccess == AccessStatus.AUTHORIZED }

            return if (tetrisLines.isNotEmpty()) {
                // Authorized lines still lead to Redirected unless both the suspended and TVi
                // flags are set.
                if (gen8UiConfig.isSuspended() && gen8RuntimeConfig.isTvi) {
                    if (tetrisLines.size == 1) {
                        // If only one authorized line, return without any checks on the TVi selected account line
                        TviServiceAccess.Authorized(accountData = accountData, selectedAccountLine = tetrisLines[0].accountLine, allAuthorizedAccountLines = listOf())
                    } else {
                        // If several authorized lines
                        // If one line mobile and one landline, use the landline
                        // for two mobiles or two landlines, display the account chooser dialog
                        val default = loadTviDefaultAccountLine(context)

                        // Case where there is already a default line, if this default line is among the authorized lines
                        if (default != null && tetrisLines.any { it.accountLine == default }) {
                            // The stored line is compared with ==, so a match depends on
                            // AccountLine equality after a JSON round trip. The whole authorized
                            // list is returned as well, so another line can still be offered.
                            TviServiceAccess.Authorized(accountData = accountData, selectedAccountLine = default, allAuthorizedAccountLines = tetrisLines.map { it.accountLine })
                        }
                        else {
                            // Lines of any other type are in neither list and do not prevent the
                            // one landline / one mobile rule below.
                            val landlines = tetrisLines.filter { it.accountLine.type == AccountLineType.Landline }
                            val mobiles = tetrisLines.filter { it.accountLine.type == AccountLineType.Mobile }

                            // In this case there is one and only one landline, use it
                            if (landlines.size == 1 && mobiles.size == 1) {
                                // This needs exactly one authorized landline and exactly one
                                // authorized mobile. Two mobiles or two landlines go to the
                                // chooser dialog.
                                TviServiceAccess.Authorized(accountData = accountData,
                                    selectedAccountLine = landlines[0].accountLine,
                                    allAuthorizedAccountLines = tetrisLines.map { it.accountLine })
                            }
                            else {
                                // No usable default line, return a list of account lines to display the account chooser dialog
                                resetTviDefaultAccountLine(context)
                                // The stored default is cleared in the background and is not
                                // awaited, so the dialog is shown without waiting for the removal.
                                TviServiceAccess.ShowSelectTviLineDialog(accountData = accountData, accountLines = tetrisLines.map { it.accountLine })
                            }
                        }
                    }
                } else {
                    // The same message is used whether the line was authorized but the flags are
                    // off or the line was redirected.
                    TviServiceAccess.Redirected(message = gen8UiConfig.getMessageText(context))
                }
            } else if (accountLinesServiceAccess.any { it.serviceAccess == AccessStatus.REDIRECTED }) {
                TviServiceAccess.Redirected(message = gen8UiConfig.getMessageText(context))
            } else if (accountLinesServiceAccess.any { it.serviceAccess == AccessStatus.SUSPENDED || it.serviceAccess == AccessStatus.TERMINATED }) {
                val statusFlag = accountTypeResolver.getLinesStatus(allAccountLines)
                if (statusFlag != null) {
                    TviServiceAccess.Restricted(restrictedMode = statusFlag)
                } else {
                    TviServiceAccess.NotAuthorized(message = context.getString(StringResources.tvi_service_access_blocked_message))
                }
            } else {
                TviServiceAccess.NotAuthorized(message = context.getString(StringResources.tvi_service_access_blocked_message))
            }
        }

        return TviServiceAccess.NotAuthorized(message = context.getString(StringResources.tvi_service_access_blocked_message))
    }

    /**
     * Loads the default tvi account line pre defined by the user to access digital TV,
     * if it exists returns it otherwise returns null.
     *
     * @param context required to access application resources.
     * @return the default pre defined account line or null.
     */
    @WorkerThread
    private fun loadTviDefaultAccountLine(context: Context): AccountLine? {
        // Returns null when no default line is stored under this key. The stored value must be the
        // JSON written by setTviDefaultAccountLine.
        SingletonProvider.getService(context).getString("settings", "tvi_default_account_line")?.let { jsonDefaultAccountLine ->
            return Gson().fromJson(jsonDefaultAccountLine, AccountLine::class.java)
        }
        return null
    }

    /**
     * Clears the default tvi account line previously set (if exists).
     *
     * @param context required to access application resources.
     */
    private fun resetTviDefaultAccountLine(context: Context) {
        // A new scope is created for each call and is not awaited, so the removal finishes after
        // this method returns.
        CoroutineScope(Dispatchers.IO).launch {
            SingletonProvider.getService(context).remove("settings", "tvi_default_account_line")
        }
    }

    /**
     * Submit the default account line used to access digital TV.
     *
     * @param context required to access application resources.
     * @param accountLine the account line to be set as default account line.
     */
    fun setTviDefaultAccountLine(context: Context, accountLine: AccountLine) {
        // Fire-and-forget write, not awaited. It uses the same store, key and Gson format that
        // loadTviDefaultAccountLine reads back.
        CoroutineScope(Dispatchers.IO).launch {
            SingletonProvider.getService(context).put("settings", "tvi_default_account_line", Gson().toJson(accountLine))
        }
    }
}
