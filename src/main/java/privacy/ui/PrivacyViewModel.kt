/*
 * Drives the privacy consent flow. Once a session is supplied, it fetches opt-out and opt-in
 * consent data for each parcours that the configuration requests, and reports each response as an
 * event. updateSession calls refreshData. The jobs it starts take the first value of each LiveData
 * and pass it to an observer, which marks that parcours handled and calls checkOnCompleted. Only
 * when both statuses are handled does checkOnCompleted act: it either takes the display lock and
 * publishes dialog data on uiStateFlow, or saves the session and finishes. Finishing frees the
 * lock, turns loading off and emits EmptyEvent on eventFlow.
 */
package privacy.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import app.strings.ServerKeyLookup
import dalrera.privacy.LockIds
import dalrera.privacy.PrivacyDataServiceHolder
import dalrera.privacy.PrivacyManager
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import privacy.model.PrivacySession
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Coroutines here run in viewModelScope, so pending fetch jobs and event sends are cancelled when
 * the ViewModel is cleared.
 */
internal class PrivacyViewModel(application: Application) : AndroidViewModel(application) {

    private var session: PrivacySession? = null
    /**
     * Each LiveData stays null when its parcours was already handled at construction;
     * checkOnCompleted treats null as having no consent questions.
     */
    private var optInLiveData: LiveData<PrivacyConsentConfig?>? = null
    private var optInJob: Job? = null
    private var optOutLiveData: LiveData<PrivacyConsentConfig?>? = null
    private var optOutJob: Job? = null

    /**
     * Starts true and is set to false only in checkOnCompleted's consent branch or in
     * freeLockAndActionComplete.
     */
    private val loading = MutableStateFlow(true)
    val loadingFlow = loading.asStateFlow()

    /**
     * Non-null holds the data for the consent dialog; clearUiState sets it back to null.
     */
    private val uiState = MutableStateFlow<PrivacyInitialDialogData?>(null)
    val uiStateFlow = uiState.asStateFlow()

    private suspend fun checkOnCompleted() {
        // The first of two responses returns here with no effect. Example: both parcours are
        // requested and opt-out arrives first, so optInStatus is still TO_HANDLE and nothing
        // happens until opt-in arrives.
        if (optInStatus != PrivacyBackgroundFragment.HandleState.TO_HANDLE && optOutStatus != PrivacyBackgroundFragment.HandleState.TO_HANDLE) {
            // Reads the LiveData's current value, not the response passed to the observer; a null
            // LiveData or a null value counts as no questions.
            val optInHasConsent = optInLiveData?.let { liveData ->
                liveData.value?.hasConsentQuestions() ?: false
            } ?: false
            val optOutHasConsent = optOutLiveData?.let { liveData ->
                liveData.value?.hasConsentQuestions() ?: false
            } ?: false
            if (optInHasConsent || optOutHasConsent) {
                // Dialog data is published only if the shared display lock is obtained; otherwise
                // the lock is freed and the flow completes.
                if (PrivacyManager.getInstance().lockDisplayDataService
                        .lock(userId = LockIds.LOCK_ID)
                        .isSuccess()
                ) {
                    // With a null session no dialog data is set, but loading still turns false
                    // below.
                    session?.let {
                        uiState.value = PrivacyInitialDialogData(
                            session = it,
                            optOutLiveData?.value,
                            optInLiveData?.value
                        )
                    }
                } else {

                    freeLockAndActionComplete()
                }
                loading.value = false
            } else {
                // Task is ready to be finished
                if ((optInLiveData == null || optInLiveData?.value != null) &&
                    (optOutLiveData == null || optOutLiveData?.value != null)
                ) {
                    // Save new session
                    session?.let {
                        saveSession(it)
                    }
                }

                freeLockAndActionComplete()
            }
        }
    }


    /**
     * Reached when the lock is refused, when there are no questions, when there is no session, or
     * when nothing is left to load. EmptyEvent is sent in a new coroutine, so the caller does not
     * wait on the send.
     */
    private suspend fun freeLockAndActionComplete() {
        PrivacyManager.getInstance().lockDisplayDataService.free(userId = LockIds.LOCK_ID)
        loading.value = false
        viewModelScope.launch {
            eventChannel.send(PrivacyEvent.EmptyEvent)
        }
    }

    /**
     * BUFFERED capacity lets sends go ahead without a collector until the buffer fills.
     * receiveAsFlow hands each event to a single collector and does not replay it.
     */
    private val eventChannel = Channel<PrivacyEvent>(Channel.BUFFERED)

    val eventFlow: Flow<PrivacyEvent> = eventChannel.receiveAsFlow()

    /**
     * Fixed at construction from the configuration. The observers only ever set HANDLED, so once a
     * parcours is handled, a later updateSession does not fetch it again and goes straight to
     * completion.
     */
    private var optInStatus: PrivacyBackgroundFragment.HandleState = if (PrivacyManager.getInstance().privacyConfiguration.isRequestOptInConsents()) {
        PrivacyBackgroundFragment.HandleState.TO_HANDLE
    } else {
        PrivacyBackgroundFragment.HandleState.HANDLED
    }
    private var optOutStatus: PrivacyBackgroundFragment.HandleState = if (PrivacyManager.getInstance().privacyConfiguration.isRequestOptOutConsents()) {
        PrivacyBackgroundFragment.HandleState.TO_HANDLE
    } else {
        PrivacyBackgroundFragment.HandleState.HANDLED
    }

    // init: Will reset the privacy display lock
    init {
        // Runs after the status fields are initialized and before any lock or free call from this
        // instance.
        PrivacyManager.getInstance().lockDisplayDataService.reset()
    }

    /**
     * OnPrivacyResponseReceivedEvent carries the parcours and the raw response, which may be null;
     * EmptyEvent marks the end of the flow.
     */
    sealed interface PrivacyEvent {
        object EmptyEvent : PrivacyEvent
        data class OnPrivacyResponseReceivedEvent(
            val privacyParcours: PrivacyParcours?,
            val privacyDataResponse: PrivacyConsentConfig?
        ) : PrivacyEvent
    }

    private suspend fun optOutObserver(
        privacyDataResponse: PrivacyConsentConfig?
    ) {
        // The status is set before checkOnCompleted so the check sees this parcours as handled.
        // The send suspends inline, so the event is queued before the check runs.
        optOutStatus = PrivacyBackgroundFragment.HandleState.HANDLED
        eventChannel.send(
            PrivacyEvent.OnPrivacyResponseReceivedEvent(
                PrivacyParcours.REQUEST_OPTOUT,
                privacyDataResponse
            )
        )
        checkOnCompleted()
    }

    private suspend fun optInObserver(
        privacyDataResponse: PrivacyConsentConfig?
    ) {
        optInStatus = PrivacyBackgroundFragment.HandleState.HANDLED
        // Unlike the opt-out path, the send runs in its own coroutine, so checkOnCompleted does
        // not wait for it.
        viewModelScope.launch {
            eventChannel.send(
                PrivacyEvent.OnPrivacyResponseReceivedEvent(
                    PrivacyParcours.REQUEST_OPTIN_ALL,
                    privacyDataResponse
                )
            )
        }
        checkOnCompleted()
    }

    private fun refreshData() {
        session?.let { session ->
            if (optOutStatus == PrivacyBackgroundFragment.HandleState.TO_HANDLE) {
                optOutLiveData = observePrivacyStatus(
                    session, PrivacyParcours.REQUEST_OPTOUT
                )
                // Cancelling the previous job stops an older collector, tied to the replaced
                // LiveData, from calling the observer after a new session arrives.
                optOutJob?.cancel()
                optOutJob = viewModelScope.launch {
                    // first() takes the first value the LiveData delivers once collected, which
                    // may be null, and then stops collecting.
                    val response = optOutLiveData?.asFlow()?.first()
                    optOutObserver(response)
                }
            }
            if (optInStatus == PrivacyBackgroundFragment.HandleState.TO_HANDLE) {
                optInLiveData = observePrivacyStatus(
                    session, PrivacyParcours.REQUEST_OPTIN_ALL
                )
                optInJob?.cancel()
                optInJob = viewModelScope.launch {
                    val response = optInLiveData?.asFlow()?.first()
                    optInObserver(response)
                }
            }

            // Nothing left to load
            if (optOutStatus != PrivacyBackgroundFragment.HandleState.TO_HANDLE && optInStatus != PrivacyBackgroundFragment.HandleState.TO_HANDLE) {
                // Covers the case where both parcours were already handled, for example when the
                // configuration requests neither, so no observer will call checkOnCompleted.
                viewModelScope.launch {
                    freeLockAndActionComplete()
                }
            }
        }  // No session
        ?: viewModelScope.launch {
            // A null session skips all fetching and completes at once.
            freeLockAndActionComplete()
        }

    }

    fun submitPurposeChoices(
        session: PrivacySession,
        privacyPurposeList: List<PrivacyPurpose>,
        allAccepted: Boolean
    ) {
        val privacyDataAnswer = PrivacyDataAnswer()
        // Every purpose gets the same value; its newValue is overwritten in place before it is
        // added to the answer.
        privacyPurposeList.forEach {
            it.newValue = allAccepted
            privacyDataAnswer.privacyPurposeList.add(it)
        }

        submitAnswer(session, privacyDataAnswer)
    }

    fun clearUiState() {
        uiState.value = null
    }

    companion object {
        private val logger = LoggerFactory.getLogger(PrivacyViewModel::class.java)

        /**
         * The configured URL is used first; lookupKey(3) is consulted only when it is null.
         */
        fun getDefaultPolicyUrl(): String? = PrivacyManager.getInstance().privacyConfiguration.getPrivacyPolicyUrl()
            ?: ServerKeyLookup.lookupKey(3)

        fun getDefaultTermsUrl(): String? = PrivacyManager.getInstance().privacyConfiguration.getVendorListUrl()
            ?: ServerKeyLookup.lookupKey(4)
    }

    /**
     * Observable for privacy status
     * @param selfcareSession : The active selfcare session
     * @return LiveData<PrivacyConsentConfig?>
     */
    fun observePrivacyStatus(
        selfcareSession: PrivacySession,
        parcours: PrivacyParcours?,
        delayBetweenWsCalls: Long? = null
    )
            : LiveData<PrivacyConsentConfig?> {
        // delayBetweenWsCalls is passed through unchanged; refreshData leaves it null.
        return PrivacyDataServiceHolder.dataService
            .getPrivacyForParcours(selfcareSession, parcours, delayBetweenWsCalls)
    }


    /**
     * Answer one or multiple privacy questions
     * @param selfcareSession : The active selfcare session
     * @param answer : The answer (consents)
     * @return LiveData<PrivacyConsentConfig?>
     */
    fun submitAnswer(
        selfcareSession: PrivacySession,
        answer: PrivacyDataAnswer
    )
            : LiveData<PrivacyConsentConfig?> {
        // The session is handed to the data service's release before the answer request is made.
        saveSession(selfcareSession)
        return PrivacyDataServiceHolder.dataService
            .getPrivacy(selfcareSession, answer)
    }

    private fun saveSession(privacySession: PrivacySession) {
        PrivacyDataServiceHolder.dataService.release(privacySession)
    }

    /**
     * Nothing is fetched until a session is set here; each call replaces the session and reruns
     * refreshData.
     */
    fun updateSession(newSession: PrivacySession?) {
        session = newSession
        refreshData()
    }

}
