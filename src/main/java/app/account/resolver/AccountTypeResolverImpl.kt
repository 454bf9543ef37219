/*
 * Authorizes a line by checking its type, then its operator and its subscription status, and
 * returns either Success or a Failure whose UiState names the reason. The two workaround branches
 * report to AnalyticsTracker before accepting a line. getOperatorLabel and getSummaryStringRes
 * return fixed values whatever lines they are given.
 */
package app.account.resolver

import app.activityhelper.AnalyticsTracker
import app.model.Outcome
import app.status.toProviderType
import app.status.toSubscriptionStatus
import app.ui.state.UiState
import com.dalrera.android.tv.authent.model.AccountLine

internal object AccountTypeResolverImpl : AccountTypeResolver {

    private val LOG = org.slf4j.LoggerFactory.getLogger(AccountTypeResolverImpl::class.java)

    override fun resolveLine(
        line: AccountLine,
    ): Outcome<Unit, UiState> {

        val operator = line.operator?.toProviderType()
        val subscription = line.status?.toSubscriptionStatus()

        // A missing type, OMT, OTT or any type other than Landline and Mobile returns from the
        // function at once. Only Landline and Mobile reach the operator checks in run.
        return when (line.type ?: return Outcome.Failure(UiState.IdleState)) {
            app.account3.AccountLineType.OMT -> return Outcome.Failure(UiState.PausedState)
            app.account3.AccountLineType.OTT -> return Outcome.Failure(UiState.SuccessState)
            app.account3.AccountLineType.Landline, app.account3.AccountLineType.Mobile -> Unit
            else -> return Outcome.Failure(UiState.IdleState)
        }.run {

            // SFR lines that are prospects or have a 2P offer are accepted.
            when {

                // These workarounds run before the operator switch. Without them, this provider
                // type would always land in the LoadingState failure below.
                operator == app.status.ProviderType.SFR && subscription == app.status.SubscriptionStatus.PROSPECT -> {

                    AnalyticsTracker.trackLinesAuthorizedWorkaround("SFR_PROSPECT")
                    Outcome.Success(Unit)

                }

                operator == app.status.ProviderType.SFR && line.offerType == "2P" -> {

                    AnalyticsTracker.trackLinesAuthorizedWorkaround("SFR_2P")
                    Outcome.Success(Unit)

                }

                else -> when (operator) {

                    // For this provider group the failure does not depend on status. A line whose
                    // offerType is "1P" fails with LoadingState here.
                    app.status.ProviderType.ENT,
                    app.status.ProviderType.SRR,
                    app.status.ProviderType.SFR,
                    app.status.ProviderType.NC -> Outcome.Failure(UiState.LoadingState)

                    app.status.ProviderType.RED -> {

                        // A null status is treated as UNKNOWN, so a line of this provider with no
                        // status fails with IdleState. Every known status, including TERMINATED,
                        // is authorized.
                        when (subscription ?: app.status.SubscriptionStatus.UNKNOWN) {

                            app.status.SubscriptionStatus.ACTIVE,
                            app.status.SubscriptionStatus.ACTIVATED,
                            app.status.SubscriptionStatus.PROSPECT,
                            app.status.SubscriptionStatus.SUSPENDED,
                            app.status.SubscriptionStatus.PENDING,
                            app.status.SubscriptionStatus.TERMINATED -> Outcome.Success(Unit)

                            app.status.SubscriptionStatus.UNKNOWN -> Outcome.Failure(UiState.IdleState)

                        }

                    }

                    app.status.ProviderType.CORD,
                    app.status.ProviderType.EIT,
                    app.status.ProviderType.CORIOLIS,
                    app.status.ProviderType.LPM -> Outcome.Failure(UiState.CancelledState)

                    else -> Outcome.Failure(UiState.IdleState)

                }

            }

        }

    }

    /**
     * Returns the operator label associated with the authorized account lines.
     */
    override fun getOperatorLabel(
        authorizedAccountLines: List<AccountLine>,
    ): String {
        // The label is the same for every input, including an empty list.
        return "RED"
    }

    @androidx.annotation.StringRes
    override fun getSummaryStringRes(
        lines: List<AccountLine>,
    ): Int {
        // The same summary resource is returned for any list of lines.
        return app.glide.StringResources.ACCOUNT_SUMMARY
    }

}
