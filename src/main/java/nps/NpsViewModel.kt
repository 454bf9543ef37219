package nps

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.annotation.RestrictTo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.event.ServicesRepository
import services.MonitoringProvider
import app.model.Outcome
import app.model.RatingPrompt
import app.model.Review
import app.protection.ProtectionReason
import app.protection.ProtectionStatus
import app.protection.VoteAction
import app.services.core.EventReporterProvider
import app.services.core.NpsReporter
import com.dalrera.android.services.common.api.data.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import org.slf4j.LoggerFactory
import ui.buttons.LockTag
import ui.buttons.NpsStrings

/**
 * Orchestrates NPS and vote-store satisfaction flows.
 *
 * The class collects [RatingPrompt] proposals, determines eligibility against protection rules,
 * and exposes dialog visibility state via [StateFlow].
 * UI events (dismiss, toast) are dispatched through a [Channel]-backed [Flow].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
open class NpsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One-shot UI events emitted by the ViewModel.
     */
    sealed interface UiEvent {
        /** Emitted when the vote-store prompt is confirmed. */
        object Dismiss : UiEvent

        /** Requests display of a [android.widget.Toast] with the given message resource. */
        data class ShowToastEvent(
            /** String resource ID for the toast message. */
            val message: Int,
            /** Toast duration. */
            val duration: Int
        ) : UiEvent
    }

    init {
        // Registered once per instance, with the same id and tag that every later lock, done and
        // free call uses.
        MonitoringProvider.getInstance().reserve(userId = LockTag.DEFAULT)
    }

    /** Suspend lambda checked to decide whether an NPS dialog may be shown. */
    private var isAppAllowingNps: suspend () -> Outcome<Unit, ProtectionStatus> = { Outcome.Success(Unit) }

    /** Suspend lambda checked to decide whether a vote-store dialog may be shown. */
    private var isAppAllowingVoteStore: suspend () -> Outcome<Unit, ProtectionStatus> = { Outcome.Success(Unit) }

    // Backing state flows for each dialog — private so only the ViewModel mutates visibility.
    private val _npsDialogVisible = MutableStateFlow(false)
    private val _validationDialogVisible = MutableStateFlow(false)
    private val _promoteDialogVisible = MutableStateFlow(false)
    private val _voteStoreDialogVisible = MutableStateFlow(false)

    /** One-shot event channel consumed by the view layer via [events]. */
    private val eventChannel: Channel<UiEvent> = Channel(Channel.BUFFERED)

    /** Flow of [UiEvent] items emitted when dismiss or toast actions are needed. */
    val events: Flow<UiEvent> = eventChannel.receiveAsFlow()

    /** Whether the NPS satisfaction dialog is currently visible. */
    val npsDialogVisible: StateFlow<Boolean>
        get() = _npsDialogVisible.asStateFlow()

    /** Whether the validation dialog is currently visible. */
    val validationDialogVisible: StateFlow<Boolean>
        get() = _validationDialogVisible.asStateFlow()

    /** Whether the promotion / comment dialog is currently visible. */
    val promoteDialogVisible: StateFlow<Boolean>
        get() = _promoteDialogVisible.asStateFlow()

    /** Whether the vote-store dialog is currently visible. */
    val voteStoreDialogVisible: StateFlow<Boolean>
        get() = _voteStoreDialogVisible.asStateFlow()

    /**
     * Listener wired to the validation dialog.
     * On "Confirm" it opens the promotion/comment dialog; on "Dismiss" it reports the dismissal,
     * marks the lock done and hides the dialog.
     */
    val npsDialogListener: DialogListener = object : DialogListener {
        // Confirm moves from the validation dialog to the promote dialog and keeps the lock held
        // until the comment dialog ends.
        override fun onConfirm() {
            _validationDialogVisible.value = false
            _promoteDialogVisible.value = true
        }

        override fun onDismiss() {
            NpsReporter.instance().report(Review.builder().asNeutral().build())
            MonitoringProvider.getInstance().done(userId = LockTag.DEFAULT)
            _validationDialogVisible.value = false
        }
    }

    /**
     * Listener wired to the vote-store prompt dialog.
     * On "Confirm" it emits [UiEvent.Dismiss] and hides the dialog;
     * on "Dismiss" it reports the dismissal, marks the lock done and hides the dialog.
     */
    val promoteDialogListener: DialogListener = object : DialogListener {
        override fun onConfirm() {
            // The send is launched, so the dialog flag below is cleared before the Dismiss event
            // is delivered.
            viewModelScope.launch {
                eventChannel.send(UiEvent.Dismiss)
            }
            _voteStoreDialogVisible.value = false
        }

        override fun onDismiss() {
            NpsReporter.instance().report(Review.builder().asNegative().build())
            MonitoringProvider.getInstance().done(userId = LockTag.DEFAULT)
            _voteStoreDialogVisible.value = false
        }
    }

    /**
     * Listener wired to the NPS comment dialog.
     * On "Action" it records the vote and comment; on "Dismiss" it reports it and marks the lock done.
     */
    val commentDialogListener: NpsDialogActionListener = object : NpsDialogActionListener {
        override fun onAction(vote: Int, comment: String) {
            submitComment(vote, comment)
        }

        override fun onDismiss() {
            onPromoteAccepted()
        }
    }

    /** Application context of this ViewModel. */
    private val appContext: Context
        get() = getApplication<Application>().applicationContext

    /**
     * Shows the appropriate dialog for an incoming [poll] when the lock can be taken.
     *
     * Decision tree:
     * - `voteStoreScenario == 0` → show vote-store dialog
     * - `voteStoreScenario != 0` → show NPS dialog
     */
    open fun onPollReceived(poll: RatingPrompt) {
        // If the lock is not obtained, the poll is dropped and no state changes.
        if ( MonitoringProvider.getInstance().lock(userId = LockTag.DEFAULT).isSuccess() ) {
            if ( poll.voteStoreScenario == 0 ) {
                _voteStoreDialogVisible.value = true
            } else {
                _npsDialogVisible.value = true
            }
        }
    }

    /**
     * Shows the validation dialog when the lock can be taken.
     */
    open fun showValidationDialog() {
        if ( MonitoringProvider.getInstance().lock(userId = LockTag.DEFAULT).isSuccess() ) {
            _validationDialogVisible.value = true
        }
    }

    /**
     * Called when the NPS comment dialog is dismissed.
     * Reports it, marks the lock done and hides the dialog.
     */
    private fun onPromoteAccepted() {
        NpsReporter.instance().report(Review.builder().asPositive().build())
        MonitoringProvider.getInstance().done(userId = LockTag.DEFAULT)
        _promoteDialogVisible.value = false
    }

    /**
     * Called when no dialog is to be shown for a poll; frees the lock.
     */
    private fun logVoteStoreDismiss() {
        // NO_ACTION releases the lock with free, unlike the dialog outcomes, which call done.
        MonitoringProvider.getInstance().free(userId = LockTag.DEFAULT)
    }

    /**
     * Called when the user taps "Action" in the comment dialog.
     * Hides the dialog, then reports the vote and comment, marks the lock done
     * and emits a [UiEvent.ShowToastEvent].
     *
     * @param vote NPS score selected by the user.
     * @param comment Free-text comment provided by the user.
     */
    private fun submitComment(vote: Int, comment: String) {
        // Hidden before the coroutine starts, so the dialog closes even while reporting is still
        // running.
        _promoteDialogVisible.value = false

        viewModelScope.launch {
            NpsReporter.instance().report(Review.builder().withVote(vote, comment).build())
            MonitoringProvider.getInstance().done(userId = LockTag.DEFAULT)

            // The toast is sent only after the report and the lock completion.
            eventChannel.send(UiEvent.ShowToastEvent(NpsStrings.TOAST_MESSAGE, Toast.LENGTH_LONG))
        }
    }

    /**
     * Starts collecting live poll updates from [NpsReporter] and re-evaluating eligibility on each
     * new poll.
     *
     * @param minNpsVote Minimum score threshold used when checking vote-store eligibility.
     * @param isAppAllowingNps Optional suspend lambda returning [Outcome.Success] when an NPS dialog
     *   may be shown. When `null`, always returns success.
     * @param isAppAllowingVoteStore Optional suspend lambda returning [Outcome.Success] when a
     *   vote-store dialog may be shown. When `null`, always returns success.
     */
    suspend fun listenToLivePolls(
        minNpsVote: Int,
        isAppAllowingNps: (suspend () -> Outcome<Unit, ProtectionStatus>)?,
        isAppAllowingVoteStore: (suspend () -> Outcome<Unit, ProtectionStatus>)?
    ) {
        // The lambdas are stored and read on each poll; a later call replaces them for subsequent
        // polls.
        this.isAppAllowingNps = isAppAllowingNps ?: { Outcome.Success(Unit) }
        this.isAppAllowingVoteStore = isAppAllowingVoteStore ?: { Outcome.Success(Unit) }
        // collect does not return while the flow is active, so this call suspends until the
        // caller's coroutine is cancelled.
        NpsReporter.instance().polls.asFlow().collect { poll ->
            observePoll(poll, minNpsVote)
        }
    }


    /** Computes the action for [poll] off the main thread, then applies it on the main thread. */
    private suspend fun observePoll(poll: RatingPrompt?, minNpsVote: Int) {
        if ( poll != null ) {
            // Eligibility, including the app lambdas, runs on Default. Dialog state and lock calls
            // are then applied on Main. Because this suspends until both finish, polls are handled
            // one at a time.
            withContext(Dispatchers.Default) {
                val action = getNpsAction(
                    poll,
                    minNpsVote,
                    appContext.getResources(),
                    isAppAllowingNps,
                    isAppAllowingVoteStore
                )
                withContext( Dispatchers.Main ) {
                    when (action) {
                        // An allowed NPS opens the validation dialog first, not the NPS dialog.
                        VoteAction.SHOW_VOTE_NPS -> showValidationDialog()
                        // SHOW_VOTE_STORE still goes through onPollReceived, which shows the NPS
                        // dialog instead when voteStoreScenario is non-zero.
                        VoteAction.SHOW_VOTE_STORE -> onPollReceived(poll)
                        else -> logVoteStoreDismiss()
                    }
                }
            }
        }
    }


    companion object {
        private val LOG = LoggerFactory.getLogger(NpsViewModel::class.java)


        /**
         * Top-level eligibility check that routes to the legacy NPS or store path depending on
         * [RatingPrompt.isUseLegacyProposal].
         *
         * @param poll Current satisfaction proposal.
         * @param resources Optional [android.content.res.Resources] for resolving telemetry strings.
         * @return [Outcome.Success] if an action may be shown, [Outcome.Failure] with the
         *   [ProtectionStatus] explaining the rejection.
         */
        private fun checkEligibility(poll: RatingPrompt, resources: android.content.res.Resources?): Outcome<Unit, ProtectionStatus> {
            return if (poll.useLegacyProposal) {
                checkNpsEligibility(poll)
            } else {
                checkStoreEligibility(poll, resources)
            }
        }

        /**
         * Legacy NPS eligibility gate.
         *
         * Checks (in order):
         * 1. `activityCount` below the adjusted NPS counter → [ProtectionReason.LOW_COUNT]
         * 2. `isEnableVoteNps == false` → [ProtectionReason.DISABLE]
         * 3. `activityCountWhenVoteNpsProposed >= 0` → [ProtectionReason.COUNT_PROTECTION]
         * 4. Passes otherwise.
         */
        private fun checkNpsEligibility(poll: RatingPrompt): Outcome<Unit, ProtectionStatus> {
            // After a store proposal, NPS waits for the store count plus the gap between the two
            // thresholds. For example, nps 5, redirectToStore 10 and store proposed at count 12
            // give max(5, 12 + 5) = 17. A recorded count of 0 leaves the plain nps threshold.
            val actualNpsProposalCounter = if ( poll.activityCountWhenVoteStoreProposed > 0 ) {
                max(poll.nps, poll.activityCountWhenVoteStoreProposed + abs((poll.nps - poll.redirectToStore)) )
            } else {
                poll.nps
            }

            return when {
                poll.activityCount < actualNpsProposalCounter -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.LOW_COUNT)
                )

                !poll.enableVoteNps -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.DISABLE)
                )

                // Any non-negative recorded count means NPS was already proposed, so only a
                // negative count lets it through. The order of checks decides the reported reason:
                // a low count hides DISABLE.
                poll.activityCountWhenVoteNpsProposed >= 0 -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.COUNT_PROTECTION)
                )

                else -> Outcome.Success(Unit)
            }
        }

        /**
         * Store-path NPS eligibility gate.
         *
         * Checks (in order):
         * 1. Current day outside the proposal window → [ProtectionReason.BAD_PERIOD]
         * 2. `isEnableVoteNps == false` → [ProtectionReason.DISABLE]
         * 3. `isNewProposalAllowed == false` → [ProtectionReason.TIME_PROTECTION]
         * 4. `activityCount < nps` → [ProtectionReason.LOW_COUNT]
         * 5. Passes otherwise.
         */
        private fun checkStoreEligibility(poll: RatingPrompt, resources: android.content.res.Resources?): Outcome<Unit, ProtectionStatus> {

            return when {
                // isValidPeriod runs first and so reports its event on every non-legacy evaluation
                // that has resources.
                !isValidPeriod(poll, resources) -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.BAD_PERIOD)
                )

                !poll.enableVoteNps -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.DISABLE)
                )

                !poll.isNewProposalAllowed() -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.TIME_PROTECTION)
                )

                // The store path compares against the raw nps threshold, with none of the legacy
                // adjustment.
                poll.activityCount < poll.nps -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.LOW_COUNT)
                )

                else -> Outcome.Success(Unit)
            }

        }

        /**
         * Vote-store eligibility gate.
         *
         * Delegates to [checkNpsVoteEligibility] when [RatingPrompt.isUseLegacyProposal] is true,
         * or to [checkStoreVoteEligibility] otherwise.
         *
         * @param minNpsVote Minimum score required when the NPS level guard is active.
         */
        private fun checkVoteEligibility(poll: RatingPrompt, minNpsVote: Int): Outcome<Unit, ProtectionStatus> {

            return if (poll.useLegacyProposal) {
                checkNpsVoteEligibility(poll, minNpsVote)
            }
            else {
                checkStoreVoteEligibility(poll)
            }
        }

        /**
         * Legacy-path vote-store eligibility gate.
         *
         * Checks (in order):
         * 1. `activityCount` below the adjusted store counter → [ProtectionReason.LOW_COUNT]
         * 2. `isEnableVoteStore == false` → [ProtectionReason.DISABLE]
         * 3. `activityCountWhenVoteStoreProposed >= 0` → [ProtectionReason.COUNT_PROTECTION]
         * 4. `activityCountWhenVoteNpsProposed >= 0 && nps < redirectToStore && npsVote < minNpsVote` → [ProtectionReason.NPS_LEVEL]
         * 5. Passes otherwise.
         *
         * @param minNpsVote Minimum score required when the NPS level guard is active.
         */
        private fun checkNpsVoteEligibility(poll: RatingPrompt, minNpsVote: Int): Outcome<Unit, ProtectionStatus> {

            // Mirror of the NPS adjustment. For example, nps 5, redirectToStore 10 and NPS
            // proposed at count 8 give max(10, 8 + 5) = 13.
            val actualRedirectToStore = if ( poll.activityCountWhenVoteNpsProposed > 0 ) {
                max(poll.redirectToStore, poll.activityCountWhenVoteNpsProposed + abs((poll.nps - poll.redirectToStore)) )
            } else {
                poll.redirectToStore
            }

            return when {
                poll.activityCount < actualRedirectToStore -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.LOW_COUNT)
                )

                !poll.enableVoteStore -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.DISABLE)
                )

                poll.activityCountWhenVoteStoreProposed >= 0 -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.COUNT_PROTECTION)
                )

                // After an NPS prompt that came before the store threshold, the store is offered
                // only if the user's vote reached minNpsVote.
                poll.activityCountWhenVoteNpsProposed >= 0 && poll.nps < poll.redirectToStore && poll.npsVote < minNpsVote -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.NPS_LEVEL)
                )

                else -> Outcome.Success(Unit)
            }
        }

        /**
         * Store-path vote-store eligibility gate.
         *
         * Checks (in order):
         * 1. `isWithinRegistrationPeriod` is false → [ProtectionReason.NOT_REGISTERED]
         * 2. `isEnableVoteStore == false` → [ProtectionReason.DISABLE]
         * 3. `isNewProposalAllowed == false` → [ProtectionReason.TIME_PROTECTION]
         * 4. `activityCount < redirectToStore` → [ProtectionReason.LOW_COUNT]
         * 5. Passes otherwise.
         */
        private fun checkStoreVoteEligibility(poll: RatingPrompt): Outcome<Unit, ProtectionStatus> {

            return when {
                !isWithinRegistrationPeriod(poll) -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.NOT_REGISTERED)
                )

                !poll.enableVoteStore -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.DISABLE)
                )

                !poll.isNewProposalAllowed() -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.TIME_PROTECTION)
                )

                poll.activityCount < poll.redirectToStore -> Outcome.Failure(
                    ProtectionStatus.ReasonCodeStatus(ProtectionReason.LOW_COUNT)
                )

                else -> Outcome.Success(Unit)
            }
        }

        /**
         * Returns the info of a [ProtectionStatus.ReasonInfoStatus] failure, or null
         * if [result] is a success or uses the [ProtectionStatus.ReasonCodeStatus] form.
         */
        private fun getReasonCode(result: Outcome<Unit, ProtectionStatus>): String? {
            return if (result is Outcome.Failure) {
                val status = result.error
                if (status is ProtectionStatus.ReasonInfoStatus) status.info else null
            } else null
        }

        /**
         * Builds the label used as the second argument in the telemetry format string.
         *
         * - Eligible → localised "eligible" string
         * - [ProtectionStatus.ReasonInfoStatus] → localised info label, or the raw reason string
         * - [ProtectionStatus.ReasonCodeStatus] → localised message with the reason code, or the code string
         */
        private fun buildFirstMessage(resources: android.content.res.Resources?, result: Outcome<Unit, ProtectionStatus>): String {
            return when (result) {
                is Outcome.Success -> {
                    // getNpsAction only calls these builders with non-null resources, so the
                    // empty-string fallbacks are not reached from there.
                    resources?.getString(NpsStrings.ELIGIBLE) ?: ""
                }
                is Outcome.Failure -> when (val status = result.error) {
                    is ProtectionStatus.ReasonInfoStatus -> resources?.getString(NpsStrings.INFO_LABEL) ?: status.reason
                    is ProtectionStatus.ReasonCodeStatus -> resources?.getString(NpsStrings.REASON_CODE_MESSAGE, status.reasonCode.toString()) ?: status.reasonCode.toString()
                    else -> status.toString()
                }
            }
        }

        /**
         * Builds the label used as the first argument in the telemetry format string.
         *
         * - Eligible → localised "eligible" string
         * - [ProtectionStatus.ReasonInfoStatus] → formatted reason string
         * - [ProtectionStatus.ReasonCodeStatus] → formatted code string
         */
        private fun buildSecondMessage(resources: android.content.res.Resources?, result: Outcome<Unit, ProtectionStatus>): String {
            return when (result) {
                is Outcome.Success -> {
                    resources?.getString(NpsStrings.ELIGIBLE) ?: ""
                }
                is Outcome.Failure -> when (val status = result.error) {
                    is ProtectionStatus.ReasonInfoStatus -> resources?.getString(NpsStrings.REASON_INFO_FORMAT, status.reason) ?: status.reason
                    is ProtectionStatus.ReasonCodeStatus -> resources?.getString(NpsStrings.REASON_CODE_FORMAT, status.reasonCode.toString()) ?: status.reasonCode.toString()
                    else -> status.toString()
                }
            }
        }

        /**
         * Builds a detailed plain-text message describing why the action was granted or rejected.
         *
         * - Eligible → localised "eligible" string
         * - [ProtectionStatus.ReasonInfoStatus] → formatted reason string
         * - [ProtectionStatus.ReasonCodeStatus] → formatted code string (or null for [ProtectionReason.NOT_REGISTERED])
         */
        private fun buildDetailMessage(resources: android.content.res.Resources?, result: Outcome<Unit, ProtectionStatus>): String? {
            return when (result) {
                is Outcome.Success -> resources?.getString(NpsStrings.ELIGIBLE) ?: ""
                is Outcome.Failure -> when (val status = result.error) {
                    is ProtectionStatus.ReasonInfoStatus -> resources?.getString(NpsStrings.REASON_INFO_FORMAT, status.reason) ?: status.reason
                    is ProtectionStatus.ReasonCodeStatus -> {
                        // Mapping NOT_REGISTERED to null is what suppresses the detail event in
                        // getNpsAction.
                        val codeStr = status.reasonCode.takeIf { it != ProtectionReason.NOT_REGISTERED }?.toString()
                        codeStr?.let { resources?.getString(NpsStrings.REASON_CODE_FORMAT, it) ?: it }
                    }
                    else -> status.toString()
                }
            }
        }

        /**
         * Returns true when the base day derived from [RatingPrompt.npsDefaultId] lies within the
         * [RatingPrompt.npsWindowInDays] days starting at the current day of the
         * [RatingPrompt.npsProposalPeriodInDays]-day period, or when the window covers the whole period.
         * Returns false when either value is not positive. Reports the base day when [resources] is given.
         */
        private fun isValidPeriod(poll: RatingPrompt, resources: android.content.res.Resources?): Boolean {
            // A non-positive period or window makes the check fail, which becomes BAD_PERIOD,
            // rather than allowing every day.
            val period = poll.npsProposalPeriodInDays.takeIf { it > 0 } ?: return false
            val window = poll.npsWindowInDays.takeIf { it > 0 } ?: return false

            val currentTime = System.currentTimeMillis()
            // Integer division by 86,400,000 ms gives whole days since the epoch, so the day
            // changes at UTC midnight, not local midnight.
            val currentDay = currentTime / (1000L * 60L * 60L * 24L)

            // The base day depends only on npsDefaultId and period, so it stays the same across
            // evaluations while the current day moves; for example, npsDefaultId -17 with period 7
            // gives 17 % 7 = 3.
            val baseDay = abs((poll.npsDefaultId)) % period


            resources?.let {
                // This event is sent on every call that has resources, before the window test, so
                // it is reported whether or not the period check passes.
                EventReporterProvider.observer().onEvent(
                    Event.builder()
                        .setType( it.getString( NpsStrings.EVENT_TYPE ) )
                        .setKey( it.getString( NpsStrings.ALERT_KEY ) )
                        .setValue( baseDay.toString() )
                        .putKeyValue( it.getString( NpsStrings.DAY_REFERENCE_KEY ), (currentDay % period).toString() )
                        .build()
                )
            }

            // Day-of-period arithmetic, for example with period 7 and window 3: at day-of-period
            // 2, endDay is 4 and base days 2 to 4 pass; at day-of-period 5, endDay is 7, which
            // reaches the period, so the window wraps and base days 5, 6 and 0 pass.
            return if (window < period) {
                val endDay: Long = (currentDay % period + (window.toLong() - 1L))
                val dayInWeek = currentDay % period
                val endDayInWeek = (currentDay + (window.toLong() - 1L)) % period

                // A wrapped window is two ranges, from dayInWeek up to the period's end and from 0
                // to endDayInWeek, so either bound may match (OR); an unwrapped window is one
                // range and needs both bounds (AND).
                if (endDay >= period) {
                    baseDay.toLong() >= dayInWeek || baseDay.toLong() <= endDayInWeek
                }
                else {
                    baseDay.toLong() >= dayInWeek && baseDay.toLong() <= endDayInWeek
                }
            }
            else {
                // A window at least as long as the period covers every day, so the base day always
                // matches.
                true
            }
        }

        /**
         * Returns true while the current time is within [RatingPrompt.protectingDelayBeforeNewProposalInDays]
         * days after [RatingPrompt.voteStoreDate], or when no positive delay is set.
         * Returns false when no vote-store date is set.
         */
        private fun isWithinRegistrationPeriod(poll: RatingPrompt): Boolean {
            // A negative voteStoreDate counts as no date and yields NOT_REGISTERED.
            val proposalDate = poll.voteStoreDate.takeIf { it >= 0 } ?: return false
            // A non-positive delay returns true without looking at the clock.
            val delayInDays = poll.protectingDelayBeforeNewProposalInDays.takeIf { it > 0 } ?: return true

            // The Long factor keeps the product in Long. For example, 30 days is 2,592,000,000 ms,
            // which exceeds Int range.
            val delayInMilliseconds = delayInDays * (1000L * 60L * 60L * 24L)
            val intervalInMilliseconds = System.currentTimeMillis() - proposalDate

            // A voteStoreDate in the future gives a negative interval and fails, as does any time
            // past the delay.
            return (0 <= intervalInMilliseconds) && (intervalInMilliseconds <= delayInMilliseconds)
        }

        /**
         * Evaluates eligibility for both NPS and vote-store actions and returns the appropriate
         * [VoteAction] to take.
         *
         */
        internal suspend fun getNpsAction(
            poll: RatingPrompt,
            minNpsVote: Int,
            resources: Resources?,
            allowingNps: suspend () -> Outcome<Unit, ProtectionStatus>,
            allowingVoteStore: suspend () -> Outcome<Unit, ProtectionStatus>
        ): VoteAction {
            // The app-supplied lambda is called only when the built-in check passes. A built-in
            // failure is kept as the result and the lambda is never invoked.
            val resNps = checkEligibility(poll, resources)
                .takeUnless { it is Outcome.Success }
                ?: allowingNps()

            val resVS = checkVoteEligibility(poll, minNpsVote)
                .takeUnless { it is Outcome.Success }
                ?: allowingVoteStore()

            resources?.let {
                EventReporterProvider.observer().onEvent(
                    Event.builder()
                        .setType( it.getString( NpsStrings.EVENT_TYPE ) )
                        .setKey( it.getString( NpsStrings.EVENT_KEY ) )
                        .setValue( it.getString( NpsStrings.VOTE_ELIGIBILITY_FORMAT, buildSecondMessage(it, resNps), buildFirstMessage(it, resVS) ) )
                        .putAnonymousKeyValue( it.getString( NpsStrings.VOTE_ELIGIBILITY_KV_KEY ), getReasonCode(resVS))
                        .build()
                )

                // No detail event is sent for a NOT_REGISTERED failure, because buildDetailMessage
                // returns null for it.
                buildDetailMessage(it, resVS)?.let { detail ->
                    EventReporterProvider.observer().onEvent(
                        Event.builder()
                            .setType(it.getString(NpsStrings.EVENT_TYPE))
                            .setKey(it.getString(NpsStrings.VOTE_REASON_KEY))
                            .setValue(detail)
                            .putAnonymousKeyValue(it.getString(NpsStrings.VOTE_ELIGIBILITY_KV_KEY), getReasonCode(resVS))
                            .build()
                    )
                }
            }

            val npsAllowed = resNps is Outcome.Success
            val vnpsAllowed = resVS is Outcome.Success

            return when {
                // When both are allowed, the lower threshold wins. For example, nps 5 and
                // redirectToStore 10 show NPS first; equal thresholds show the store.
                npsAllowed && vnpsAllowed -> if (poll.nps < poll.redirectToStore) VoteAction.SHOW_VOTE_NPS else VoteAction.SHOW_VOTE_STORE
                npsAllowed -> VoteAction.SHOW_VOTE_NPS
                vnpsAllowed -> VoteAction.SHOW_VOTE_STORE
                else -> VoteAction.NO_ACTION
            }
        }
    }
}
