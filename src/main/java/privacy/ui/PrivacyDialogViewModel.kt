/*
 * Drives a consent dialog with up to two steps, opt-out and then opt-in. startSession stores the
 * session and both consent configs, then shows the opt-out step if its config has questions, else
 * the opt-in step. applyConsent records the current step, publishes a new DialogState through the
 * StateFlow and logs a view event. onConfirm moves from opt-out to opt-in when opt-in has
 * questions; otherwise it finishes and re-reserves the display lock and emits a close event.
 */
package privacy.ui

import dalrera.privacy.ConsentStrings
import dalrera.privacy.LockIds
import dalrera.privacy.PrivacyManager
import android.app.Application
import android.content.Context
import androidx.compose.runtime.Immutable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrera.android.services.common.api.data.Event
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession

internal class PrivacyDialogViewModel(application: Application) :
    AndroidViewModel(application) {

    interface UiEvent {
        object CloseEvent : UiEvent
    }

    private var session: PrivacySession? = null
    private var optOutConsent: PrivacyConsentConfig? = null
    private var optInConsent: PrivacyConsentConfig? = null
    /**
     * The step now on screen. It stays null until applyConsent first runs, so onConfirm then
     * closes and trackAction writes "null:" before the action.
     */
    private var lastRequest: PrivacyParcours? = null

    /**
     * With a buffered channel, send seldom waits. receiveAsFlow gives each event to only one
     * collector and does not copy it to every collector.
     */
    private val eventChannel = Channel<UiEvent>(Channel.BUFFERED)
    private val eventFlow = eventChannel.receiveAsFlow()

    private val mutableState =
        MutableStateFlow(DialogState())
    val state: StateFlow<DialogState> = mutableState.asStateFlow()

    val events: Flow<UiEvent> get() = eventFlow

    fun startSession(
        session: PrivacySession,
        optOut: PrivacyConsentConfig?,
        optIn: PrivacyConsentConfig?
    ) {
        this.session = session
        this.optOutConsent = optOut
        this.optInConsent = optIn
        // If neither config has questions, no step is applied, and the state keeps its defaults.
        when {
            optOut != null && optOut.hasConsentQuestions() -> applyConsent(
                session,
                PrivacyParcours.REQUEST_OPTOUT, optOut
            )
            optIn != null && optIn.hasConsentQuestions() -> applyConsent(
                session,
                PrivacyParcours.REQUEST_OPTIN_ALL, optIn
            )
        }
    }

    private fun sendCloseEvent() {
        val lockDisplayDataService = PrivacyManager.getInstance().lockDisplayDataService
        // The lock is first marked done and then reserved again under the same id, before the
        // close event is queued.
        lockDisplayDataService.done(userId = LockIds.LOCK_ID)
        lockDisplayDataService.reserve(userId = LockIds.LOCK_ID)

        // send is a suspending call, so it runs in viewModelScope and is cancelled if the view
        // model is cleared first.
        viewModelScope.launch {
            eventChannel.send(UiEvent.CloseEvent)
        }
    }

    private fun getAppContext(): Context = getApplication<Application>().applicationContext

    fun onConfirm() {
        val optInConsent = optInConsent
        // Example: opt-out is shown and opt-in has questions, so confirming shows opt-in.
        // Confirming again falls to the else branch and closes.
        if (lastRequest == PrivacyParcours.REQUEST_OPTOUT &&
            optInConsent != null &&
            optInConsent.hasConsentQuestions()
        ) {
            session?.let { applyConsent(it, PrivacyParcours.REQUEST_OPTIN_ALL, optInConsent) }
        } else {
            sendCloseEvent()
        }
    }

    private fun applyConsent(
        session: PrivacySession,
        request: PrivacyParcours, consent: PrivacyConsentConfig?
    ) {
        lastRequest = request
        // Starts from the current state, so fields this call does not set carry over from the
        // earlier step.
        val scheme = mutableState.value.copy(
            pseudo = session.pseudo,
            consentConfig = consent
        )
        // The opt-out step sets optIn and buttonEnabled to false. Every other request value gets
        // the opt-in settings.
        mutableState.value = when (request) {
            PrivacyParcours.REQUEST_OPTOUT -> scheme.copy(
                optIn = false,
                buttonText = UiText.ResourceValue(ConsentStrings.OPT_OUT_TEXT),
                buttonEnabled = false
            )
            PrivacyParcours.REQUEST_OPTIN_ALL -> scheme.copy(
                optIn = true,
                buttonText = UiText.ResourceValue(ConsentStrings.OPT_IN_TEXT),
                buttonEnabled = true
            )
            else -> scheme.copy(
                optIn = true,
                buttonText = UiText.ResourceValue(ConsentStrings.OPT_IN_TEXT),
                buttonEnabled = true
            )
        };
        // The logged value is the enum name, for example "REQUEST_OPTOUT".
        PrivacyManager.getInstance().eventRepository.onEvent(
            Event.builder()
                .setViewType()
                .setKey(getAppContext().getString(ConsentStrings.CONSENT_EVENT_KEY))
                .setValue(request.name)
                .build()
        )
    }

    companion object {
        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(PrivacyDialogViewModel::class.java)
    }

    /**
     * Sends a user-action event whose value joins the current step and the action, for example
     * "REQUEST_OPTIN_ALL:accept" when action is "accept".
     */
    fun trackAction(action: String) {
        val repository = PrivacyManager.getInstance().eventRepository
        repository.onEvent(
            Event.builder()
                .setUserActionType()
                .setKey(getAppContext().getString(ConsentStrings.CONSENT_EVENT_KEY))
                .setValue("${lastRequest?.name}:$action")
                .build()
        )
    }

}

/**
 * What the consent dialog shows: the step's consent configuration and the user's pseudo; [optIn]
 * offers refusing everything, [buttonText] labels the accept button and [buttonEnabled] offers
 * managing the purposes one by one.
 */
@Immutable
internal data class DialogState(
    val pseudo: String? = null,
    val consentConfig: PrivacyConsentConfig? = null,
    val optIn: Boolean = false,
    val buttonText: UiText = UiText.ResourceValue(ConsentStrings.OPT_IN_TEXT),
    val buttonEnabled: Boolean = false,
)
