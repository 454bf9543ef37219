/*
 * Decides whether a single account line is eligible, and which UI state to show when it is not,
 * and derives a summary string and operator label for a set of lines. resolveLine branches first
 * on line type, then on provider, then on subscription status; a failure carries the UiState to
 * display. getOperatorLabel picks the operator of the highest-priority line and keeps it only for
 * SRR or OMT.
 */
package app.account.resolver

import androidx.annotation.StringRes
import app.account3.AccountLineType
import app.common.R
import org.slf4j.LoggerFactory
import app.model.Outcome
import app.status.ProviderType
import app.status.SubscriptionStatus
import app.status.toProviderType
import app.status.toSubscriptionStatus
import app.ui.state.UiState
import com.dalrera.android.tv.authent.model.AccountLine

object AccountEligibility : AccountTypeResolver {
    private val logger = LoggerFactory.getLogger(AccountEligibility::class.java)

    /**
     * A null status is treated as UNKNOWN, the only status that fails here. A null or unlisted
     * provider falls into the else branch and yields IdleState.
     */
    override fun resolveLine(line: AccountLine): Outcome<Unit, UiState> {
        val provider = line.operator?.toProviderType()
        val status = line.status?.toSubscriptionStatus()

        return when (line.type) {
            // OTT lines pass whatever their provider or status.
            AccountLineType.OTT -> Outcome.Success(Unit)
            AccountLineType.OMT -> {
                when (status ?: SubscriptionStatus.UNKNOWN) {
                    SubscriptionStatus.ACTIVE,
                    SubscriptionStatus.ACTIVATED,
                    SubscriptionStatus.PENDING,
                    SubscriptionStatus.SUSPENDED,
                    SubscriptionStatus.TERMINATED,
                    SubscriptionStatus.PROSPECT -> Outcome.Success(Unit)

                    SubscriptionStatus.UNKNOWN -> Outcome.Failure(error = UiState.IdleState)
                }
            }
            AccountLineType.Mobile,
            AccountLineType.Landline -> {
                when (provider) {
                    ProviderType.SFR, ProviderType.SRR, ProviderType.ENT, ProviderType.NC, ProviderType.OMT -> {
                        when (status ?: SubscriptionStatus.UNKNOWN) {
                            SubscriptionStatus.ACTIVE,
                            SubscriptionStatus.ACTIVATED,
                            SubscriptionStatus.PENDING,
                            SubscriptionStatus.SUSPENDED,
                            SubscriptionStatus.TERMINATED,
                            SubscriptionStatus.PROSPECT -> Outcome.Success(Unit)

                            SubscriptionStatus.UNKNOWN -> Outcome.Failure(error = UiState.IdleState)
                        }
                    }

                    // These providers fail with CancelledState before the status is even looked
                    // at.
                    ProviderType.EIT, ProviderType.LPM, ProviderType.CORD, ProviderType.CORIOLIS -> Outcome.Failure(error = UiState.CancelledState)

                    ProviderType.RED -> Outcome.Failure(error = UiState.EmptyState)

                    else -> Outcome.Failure(error = UiState.IdleState)
                }
            }

            else -> Outcome.Failure(error = UiState.IdleState)
        }
    }

    @StringRes
    override fun getSummaryStringRes(lines: List<AccountLine>): Int {
        // The same string is returned whatever lines are passed, including an empty list.
        return R.string.cna_success_desc
    }

    override fun getOperatorLabel(lines: List<AccountLine>): String {
        // Lowest value wins: activated lines first, then active ones, then the rest
        val provider = lines.minByOrNull { line ->
            when (line.status?.toSubscriptionStatus()) {
                // Example: for a TERMINATED line with operator A and an ACTIVE line with operator
                // B, B scores 2 against 3 and wins; on equal scores the first line in the list is
                // kept.
                SubscriptionStatus.ACTIVE -> 2
                SubscriptionStatus.ACTIVATED -> 1
                else -> 3
            }
        }?.operator ?: ""
        // An empty list or a null operator gives the empty string before this check.
        if (listOf(ProviderType.SRR, ProviderType.OMT)
            .contains(provider.toProviderType())) return provider

        // Every operator that does not map to SRR or OMT is labelled SFR.
        return "SFR"
    }
}
