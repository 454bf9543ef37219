/*
 * Drives a consent screen. start stores the session, parcours, cached response and readOnly flag,
 * logs a view event, resets the screen state and calls refreshData. refreshData shows any cached
 * response at once, then collects fresh data from the data service through privacyObserver.
 * updateUiState turns each purpose into a ConsentValue and publishes the result on a StateFlow,
 * and user edits replace that map. One-off events go out through a buffered channel. validate
 * refuses to submit while any purpose is NEUTRAL; otherwise it sends the answer, reloads the
 * caches and asks the UI to close.
 */
package app.privacy.consents

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.dalrera.android.services.common.api.data.Event
import privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import privacy.model.PrivacySession
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import dalrera.privacy.PrivacyDataServiceHolder
import dalrera.privacy.PrivacyManager
import dalrera.privacy.PrivacyServiceCache
import privacy.core.R
import privacy.ui.UiText
import privacy.ui.uiText

class PrivacyConsentsViewModel(app : Application) : AndroidViewModel(app) {

    companion object {

        private val LOG = LoggerFactory.getLogger(PrivacyConsentsViewModel::class.java)
    }

    /**
     * Set only by start; while it is null, refreshData fetches nothing and validate sends nothing.
     */
    private var selfcareSession : PrivacySession? = null
        set(value){ field = value }

    private var parcours : PrivacyParcours? = null
        set(value){ field = value }

    private var privacyDataResponse : PrivacyDataResponse? = null
        set(value){ field = value }

    /**
     * When true, every purpose shows its currentValue instead of NEUTRAL, whatever its expiry or
     * modification state.
     */
    private var readOnly = false

    private val appContext : Context
        get() = getApplication<Application>().applicationContext

    /**
     * Single source of screen state; every update reads uiState.value, copies it and writes the
     * copy back.
     */
    private val uiState = MutableStateFlow(PrivacyConsentsScreenData())
    private val uiStateFlow = uiState.asStateFlow()

    /**
     * Buffered so events sent before the UI collects are kept; with receiveAsFlow each event
     * reaches only one collector.
     */
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    private val eventFlow = eventChannel.receiveAsFlow()


    /**
     * A null response keeps the previously stored response but marks the state as an error; a
     * non-null one replaces it and also fills the header texts. The event still carries the raw
     * value, null included.
     */
    private fun privacyObserver(data : PrivacyDataResponse?) {
        data?.let { this.privacyDataResponse = data }

        updateUiState(this.privacyDataResponse, data != null)

        //on notifie l'UI
        viewModelScope.launch {
            eventChannel.send(UiEvent.OnPrivacyResponseReceived(
                    privacyDataResponse = data,
                    parcours = this@PrivacyConsentsViewModel.parcours))
        }
    }

    /**
     * The cached response is drawn first without header texts, then a fetch with no delay runs,
     * and each value it emits goes through privacyObserver.
     */
    private fun refreshData() {
        privacyDataResponse?.let { updateUiState(it, false) }

        selfcareSession?.let {
            viewModelScope.launch {
                fetchPrivacyData(selfcareSession = it, parcours = parcours, delayBetweenWsCalls = 0L).asFlow()
                        .collect { data : PrivacyDataResponse? -> privacyObserver(data) }
            }
        }
    }

    private fun updateUiState(
        privacyData : PrivacyDataResponse?,
        shouldUpdateHeaderData : Boolean
    ) {
        var state = uiState.value

        //si on a obtenu des données
        if (privacyData != null) {
            //on associe un ConsentValue à chaque purpose
            val purposesList = privacyData.privacyPurposeList.filterNotNull()
            // Worked cases outside readOnly: isConsentExpired false, lastModificationDate set and
            // currentValue true gives YES; the same purpose with lastModificationDate null gives
            // NEUTRAL. In readOnly, currentValue alone decides.
            val purposesMap = purposesList.associateWith { purpose ->
                when {
                    //si on ne sait pas si le consentement a expiré, le purpose est au statut NEUTRAL (hors mode readOnly)
                    purpose.isConsentExpired == null ->
                        if (readOnly) { if (purpose.currentValue) ConsentValue.YES else ConsentValue.NO }
                        else ConsentValue.NEUTRAL

                    //en mode readOnly, on reprend le currentValue du purpose
                    readOnly && purpose.currentValue -> ConsentValue.YES
                    readOnly && ! purpose.currentValue -> ConsentValue.NO

                    // Expired or never-modified consent has to be chosen again, so no answer is
                    // preselected.
                    purpose.isConsentExpired == true || purpose.lastModificationDate == null -> ConsentValue.NEUTRAL

                    //dans les autres cas, on se fie au currentValue du purpose (YES ou NO)
                    purpose.currentValue -> ConsentValue.YES
                    else -> ConsentValue.NO
                }
            }

            // Starts from the current state, so subHeader and other fields survive, but the
            // purpose map is replaced whole and any unsaved user edits are lost.
            state = uiState.value.copy(isError = false,
                    privacyPurposes = purposesMap)

            if(shouldUpdateHeaderData) {
                state = state.copy(header = privacyData.title?.uiText(),
                        intro = privacyData.header,
                        footer = privacyData.footer)
            }
            else {
                // Header texts are cleared rather than kept, so a cache-only render shows none
                // until a fetched response arrives.
                state = state.copy(header = null,
                        intro = null,
                        footer = null)
            }
        }
        else {
            // On error, the previous purpose map stays as it was.
            state = uiState.value.copy(isError = true)
        }

        uiState.value = state
    }

    /**
     * Sends the answer through the shared data service; validate reads only the first value of the
     * returned LiveData.
     */
    private fun requestAnswer(selfcareSession : PrivacySession,
                              answer: PrivacyDataAnswer): LiveData<PrivacyDataResponse?> {
        registerSession(selfcareSession)
        return PrivacyDataServiceHolder.dataService.getPrivacy(selfcareSession, answer)
    }

    private fun registerSession(selfcareSession: PrivacySession) {
        PrivacyDataServiceHolder.dataService.release(selfcareSession)
    }

    /**
     * Every known purpose gets the same value from ConsentValue.fromBoolean; an empty map stays
     * empty.
     */
    fun setAllConsents(value : Boolean) {
        val newConsentMap = uiState.value.privacyPurposes
                .mapValues { ConsentValue.fromBoolean(value) }

        uiState.value = uiState.value.copy(privacyPurposes = newConsentMap)
    }

    /**
     * Works on a copy of the map, so the previous state is not changed in place; a purpose that is
     * not yet a key is added.
     */
    fun setConsentValue(purpose: PrivacyPurpose, newValue: ConsentValue) {
        var state = uiState.value

        val newConsentMap = state.privacyPurposes.toMutableMap()
        newConsentMap[purpose] = newValue

        state = state.copy(privacyPurposes = newConsentMap)
        uiState.value = state
    }

    fun getEventFlow(): Flow<UiEvent> {
        return eventFlow
    }

    /**
     * refreshData passes 0L for the delay; the parcours may be null.
     */
    fun fetchPrivacyData(
        selfcareSession: PrivacySession,
        parcours: PrivacyParcours?,
        delayBetweenWsCalls: Long?,
    ): LiveData<PrivacyDataResponse?> {
        return PrivacyDataServiceHolder.dataService.getPrivacyForParcours(selfcareSession, parcours, delayBetweenWsCalls)
    }

    internal fun getUiStateFlow(): StateFlow<PrivacyConsentsScreenData> {
        return uiStateFlow
    }

    /**
     * Events sent over eventChannel for the screen to act on once.
     */
    sealed interface UiEvent {
        data class OnPrivacyResponseReceived(
            val parcours: PrivacyParcours?,
            val privacyDataResponse: PrivacyDataResponse?
        ) : UiEvent {
            override fun toString(): String {
                return "OnPrivacyResponseReceived(parcours=${this.parcours}, privacyDataResponse=${this.privacyDataResponse})"
            }
        }

        data class ShowToastEvent(val text : UiText, val duration : Int) : UiEvent {
            override fun toString() : String {
                return "ShowToastEvent(text=${this.text}, duration=${this.duration})"
            }
        }

        object CloseRequestedEvent : UiEvent

        data class LogUserActionStat(val text : String?) : UiEvent {
            override fun toString() : String {
                return "LogUserActionStat(text=${this.text})"
            }
        }
    }

    /**
     * The stat value joins the parcours name and the text with a colon, so text "save" gives
     * "<name>:save"; a null parcours or text appears as "null".
     */
    fun logUserAction(text : String?) {
        val reportObserver = PrivacyManager.getInstance().eventRepository

        val statEvent = Event.builder()
                .setUserActionType()
                .setKey(appContext.getString(R.string.privacy_log_category_user_actions))
                .setValue("${parcours?.name}:${text}")
                .build()

        reportObserver.onEvent(statEvent)
    }

    /**
     * The fields must be set before refreshData, which reads the session, parcours, cached
     * response and readOnly flag.
     */
    fun start(privacySession : PrivacySession, parcours : PrivacyParcours,
              privacyDataResponse : PrivacyDataResponse?, readOnly : Boolean) {
        this.selfcareSession = privacySession
        this.parcours = parcours
        this.privacyDataResponse = privacyDataResponse
        this.readOnly = readOnly

        val reportObserver = PrivacyManager.getInstance().eventRepository

        // A view event keyed by the same category string that user actions use, with the parcours
        // name as its value.
        val statEvent = Event.builder()
                .setViewType()
                .setKey(appContext.getString(R.string.privacy_log_category_user_actions))
                .setValue(parcours.name)
                .build()

        reportObserver.onEvent(statEvent)

        // A fresh state drops everything from an earlier start except the subHeader taken from the
        // session.
        val getinitialUiState = PrivacyConsentsScreenData(
                subHeader = privacySession.pseudo)

        uiState.value = getinitialUiState

        refreshData()
    }

    fun validate() {
        // Launched in viewModelScope so the answer request can suspend.
        viewModelScope.launch {
            //on vérifie que tous les consentements ont été pris
            if (uiState.value.privacyPurposes.containsValue(ConsentValue.NEUTRAL)) {
                val event = UiEvent.ShowToastEvent(
                        text = UiText.ResourceValue(R.string.privacy_screen_toast_choose_all_consents),
                        duration = Toast.LENGTH_SHORT)
                eventChannel.send(event)
                return@launch
            }

            val privacyAnswer = PrivacyDataAnswer()
            val purposesList = privacyAnswer.privacyPurposeList
            // The PrivacyPurpose map keys are themselves updated: newValue is true only for YES,
            // and since NEUTRAL was rejected above, every other value is NO.
            val purposesToAnswer = uiState.value.privacyPurposes.map { entry ->
                val purpose = entry.key
                purpose.newValue = entry.value == ConsentValue.YES
                purpose
            }
            purposesList.addAll(purposesToAnswer)

            // Without a session nothing is sent and no close event follows, so validate just ends.
            selfcareSession?.let { session ->
                //on envoie le résultat
                val privacyData = requestAnswer(session, privacyAnswer).asFlow().first()

                // After the answer, the per-session cache reloads and the data service refreshes,
                // before the save action is logged and the UI is told to close.
                PrivacyServiceCache.getPrivacyService(session).load()

                PrivacyDataServiceHolder.dataService.refresh()

                logUserAction(appContext.getString(R.string.privacy_log_action_category_save))
                //on signale à l'UI qu'il faut se fermer
                eventChannel.send(UiEvent.CloseRequestedEvent)
            }
        }
    }
}
