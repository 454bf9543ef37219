/*
 * Decides which account lines are authorized and turns the outcome into statuses, error messages
 * and an operator label. Implementations supply resolveLine, getOperatorLabel and
 * getSummaryStringRes, and the default methods build on resolveLine. resolveLines and
 * getLinesStatus both judge lines with that same rule. saveOperator and getOperator share one
 * settings key. getOperator reads the cached label first and only falls back to fetching lines
 * through the repository when nothing is stored.
 */
package app.account.resolver

import app.model.Outcome
import app.status.toSubscriptionStatus
import app.ui.state.LineStatus
import app.ui.state.UiState
import com.dalrera.android.tv.authent.model.AccountLine

interface AccountTypeResolver {

    /**
     * Success means the line is authorized. Failure carries a UiState giving the reason, which
     * resolveLines ranks and getErrorMessage turns into text.
     */
    fun resolveLine(line: AccountLine): Outcome<Unit, UiState>

    fun resolveLines(
        accountLines: List<AccountLine>,
    ): Outcome<List<AccountLine>, UiState> {

        // mapNotNull returns the errors, while authorized lines are added to the outer list as a
        // side effect, in input order.
        return mutableListOf<AccountLine>().let { lines ->
            accountLines.mapNotNull { account ->

                when (val outcome = resolveLine(account)) {

                    is Outcome.Success -> {
                        lines.add(account)
                        null
                    }

                    is Outcome.Failure -> outcome.error

                }

            }.let { errors ->

                when {

                    // One authorized line is enough, and any errors from the other lines are
                    // dropped.
                    lines.isNotEmpty() -> Outcome.Success(lines)
                    // Because this case is checked after lines.isNotEmpty(), the else branch only
                    // runs with at least one error, so first() cannot fail.
                    accountLines.isEmpty() -> Outcome.Failure(UiState.IdleState)
                    else -> Outcome.Failure(
                        // LoadingState errors come first, then EmptyState, then the others
                        errors.sortedWith(
                            compareBy<UiState> { error ->
                                when (error) {
                                    is UiState.LoadingState -> 1
                                    is UiState.EmptyState -> 2
                                    else -> 3
                                }
                            }
                        ).first()
                    )

                }

            }
        }

    }

    fun getOperatorLabel(authorizedAccountLines: List<AccountLine>): String

    /**
     * Determines the status of the account lines.
     *
     * Returns null when there is no authorized line or when an authorized line is active,
     * otherwise a status describing suspended or terminated lines.
     */
    fun getLinesStatus(
        lines: List<AccountLine>,
    ): LineStatus? {


        // Uses the same authorization rule as resolveLines, so a line counts here exactly when
        // resolveLines would keep it.
        val authorizedAccountLines = lines.filter {
            resolveLine(it) is Outcome.Success
        }

        // Branches are tried in order. For example, authorized lines with statuses SUSPENDED and
        // TERMINATED give AT_LEAST_ONE_SUSPENDED_LINE, because no line is active and the suspended
        // check comes before the terminated ones.
        return when {

            lines.isEmpty() || authorizedAccountLines.isEmpty() -> null

            authorizedAccountLines.any { line ->
                when (line.status?.toSubscriptionStatus()) {
                    app.status.SubscriptionStatus.ACTIVE,
                    app.status.SubscriptionStatus.ACTIVATED,
                    app.status.SubscriptionStatus.PENDING,
                    app.status.SubscriptionStatus.PROSPECT -> true

                    else -> false
                }
            } -> null

            authorizedAccountLines.any { line -> line.status?.toSubscriptionStatus() == app.status.SubscriptionStatus.SUSPENDED } ->
                LineStatus.AT_LEAST_ONE_SUSPENDED_LINE

            // Checks every line, not only the authorized ones, so it holds only when the whole
            // account is terminated.
            lines.all { line -> line.status?.toSubscriptionStatus() == app.status.SubscriptionStatus.TERMINATED } ->
                LineStatus.ALL_TERMINATED_LINES

            // Reached when every authorized line is terminated but some unauthorized line is not.
            // The nested checks look for an active line that AccountEligibility or
            // AccountTypeResolverImpl accepts, in that order.
            authorizedAccountLines.all { line -> line.status?.toSubscriptionStatus() == app.status.SubscriptionStatus.TERMINATED } ->
                when {

                    lines.any {
                        AccountEligibility.resolveLine(it) is Outcome.Success &&
                                it.isActiveLine()
                    } -> LineStatus.ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_SFR

                    lines.any {
                        AccountTypeResolverImpl.resolveLine(it) is Outcome.Success &&
                                it.isActiveLine()
                    } -> LineStatus.ALL_AUTHORIZED_LINES_ARE_TERMINATED_BUT_HAVE_RED

                    else -> LineStatus.ALL_TERMINATED_LINES

                }

            else -> null

        }

    }

    /**
     * A null or unmapped status counts as inactive. The accepted set matches the one in
     * getLinesStatus.
     */
    fun AccountLine.isActiveLine(): Boolean {

        val subscription = status?.toSubscriptionStatus()

        return when (subscription) {

            app.status.SubscriptionStatus.ACTIVE,
            app.status.SubscriptionStatus.ACTIVATED,
            app.status.SubscriptionStatus.PROSPECT,
            app.status.SubscriptionStatus.PENDING -> true

            else -> false

        }

    }

    /**
     * Saves the operator label associated with the account lines.
     * @param context The Android context.
     * @param operator The operator label to be saved.
     */
    suspend fun saveOperator(
        context: android.content.Context,
        operator: String
    ) {
        // The settings write runs on the IO dispatcher so callers on the main thread are not
        // blocked.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            config.SingletonProvider.getService(context)
                .putString("settings", "authorized_account_lines_operator", operator)
        }
    }

    /**
     * Retrieves the operator label associated with the account lines.
     * @param context The Android context.
     * @param authenticationDataService The service used to fetch the account lines.
     * @return The operator label as a String, or an empty string if it cannot be resolved.
     */
    suspend fun getOperator(
        context: android.content.Context,
        authenticationDataService: app.account.auth.AccountRepository
    ): String {

        // First, try to retrieve the operator from the settings
        val preference = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            config.SingletonProvider.getService(context)
                .getString("settings", "authorized_account_lines_operator")
        }

        // A stored value skips the lookup. Nothing in this method writes the resolved label back,
        // so caching needs a separate saveOperator call.
        if (preference != null) {
            return preference
        }

        // If not found in the settings, resolve from account lines
        val result = authenticationDataService.getAccountLines()

        // A null list from the repository becomes empty, and resolveLines maps that to
        // Failure(IdleState), so the result is "".
        return when (val outcome = resolveLines(result.orEmpty())) {
            is Outcome.Success -> {
                getOperatorLabel(outcome.value)
            }

            is Outcome.Failure -> {
                ""
            }
        }
    }

    @androidx.annotation.StringRes
    fun getSummaryStringRes(lines: List<AccountLine>): Int

    companion object {

        private val LOG = org.slf4j.LoggerFactory.getLogger(AccountTypeResolver::class.java)

        /**
         * The when lists each UiState case with no else, so as an expression it must cover every
         * subtype, and each maps to one string resource.
         */
        fun getErrorMessage(context: android.content.Context, authorizedLineError: UiState): String {
            return when (authorizedLineError) {
                is UiState.ExceptionState -> context.getString(
                    authent.support.AuthentErrorMapper.toStringRes(authorizedLineError.exception,false)
                )
                is UiState.LoadingState -> context.getString(app.glide.StringResources.ED_SFR)
                is UiState.EmptyState -> context.getString(app.glide.StringResources.ED_RED)
                is UiState.ReadyState -> context.getString(app.glide.StringResources.ED_SRR)
                is UiState.PausedState -> context.getString(app.glide.StringResources.ED_OMT)
                is UiState.SuccessState -> context.getString(app.glide.StringResources.ED_OTT)
                is UiState.CancelledState -> context.getString(app.glide.StringResources.ED_MB)
                is UiState.IdleState -> context.getString(app.glide.StringResources.FEATURE)
            }
        }
    }
}
