/*
 * Drives a Compose screen for the recommendations (RECO) privacy consent. On creation it resolves
 * the active account to a privacy session, collects that session's RECO consent configuration and
 * turns each emission into a RecoQuestion through fromOptinData, which it publishes as uiState.
 * setReco sends the user's answer, stores the choice as a local setting and publishes the answered
 * state at once. Screens must obtain the view model through factory, which pulls its collaborators
 * from the application's session manager.
 */
package app.privacy

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.AuthenticationDataServiceImpl
import app.activityhelper.convertActiveAccountToPrivacySession
import app.features.FeatureConfig
import app.settings.Gen8SettingsProvider
import dalrera.privacy.PrivacyDataServiceHolder
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacyParcours
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import org.slf4j.LoggerFactory

class RecommendationsViewModel(
    application: Application,
    private val authenticationDataService: AuthenticationDataServiceImpl,
    private val settingsProvider: Gen8SettingsProvider,
    private val gen8RuntimeConfig: FeatureConfig,
) : AndroidViewModel(application) {

    /**
     * Starts as Loading and stays there when no session exists; after that every state is Ready,
     * whose question may be null.
     */
    var uiState: RecommendationsState by mutableStateOf(RecommendationsState.Loading)
        private set

    @Suppress("unused")
    fun getRuntimeVersion(): String = gen8RuntimeConfig.getSecurityUrl()

    init {
        // Follows the RECO privacy consent of the active account
        viewModelScope.launch(Dispatchers.IO) {
            var session = authenticationDataService.convertActiveAccountToPrivacySession(application)
            // With no active account the coroutine ends here, so uiState remains Loading.
            if (session == null) return@launch
            // refresh and then start are called on the shared holder's service before subscribing.
            PrivacyDataServiceHolder.dataService.refresh()
            PrivacyDataServiceHolder.dataService.start()
            // asFlow turns the returned LiveData into a Flow that never completes by itself, so
            // collect keeps this coroutine running until viewModelScope is cancelled when the view
            // model is cleared.
            PrivacyDataServiceHolder.dataService.getPrivacyForParcours(session, PrivacyParcours.RECO).asFlow().collect(RecommendationsCollector(this@RecommendationsViewModel))
            return@launch
        }
    }

    /**
     * Each emitted configuration becomes a Ready state; a null configuration or one without a RECO
     * purpose gives Ready(null), not Loading.
     */
    private class RecommendationsCollector(
        private val viewModel: RecommendationsViewModel
    ) : FlowCollector<PrivacyConsentConfig?> {
        override suspend fun emit(optinDataResponse: PrivacyConsentConfig?) {
            val recoQuestion = fromOptinData(optinDataResponse)
            viewModel.uiState = RecommendationsState.Ready(recoQuestion)
        }
    }
    /**
     * The purpose's newValue is the chosen consent; it is both sent to the privacy service and
     * stored through settingsProvider.
     */
    fun setReco(context: Context, recoQuestion: RecoQuestion) {
        viewModelScope.launch(Dispatchers.IO) {
            var session = authenticationDataService.convertActiveAccountToPrivacySession(context)
            // Without a session the answer is not sent, yet the local consent setting and uiState
            // below are still updated.
            if (session != null) {
                val privacyDataAnswer = PrivacyDataAnswer()
                // The answer carries only this one purpose object, the same instance that
                // recoQuestion holds.
                privacyDataAnswer.privacyPurposeList.add(recoQuestion.purpose)
                PrivacyDataServiceHolder.dataService.getPrivacy(session, privacyDataAnswer)
            }
            // Set the Reco kill switch from the new consent
            settingsProvider.setConsentRecoEnabled(recoQuestion.purpose.newValue)

            // The switch shows the consent just set, as fromOptinData shows the current one.
            uiState = RecommendationsState.Ready(RecoQuestion(recoQuestion.title, recoQuestion.purpose.newValue, recoQuestion.purpose))
            return@launch
        }
    }




    companion object {
        private val logger = LoggerFactory.getLogger(RecommendationsViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no Application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // Throws ClassCastException unless the application is a Gen8Application, whose
                // session manager supplies all three collaborators.
                val sessionManager = (application as Gen8Application).sessionManager
                // modelClass is not checked; this view model is returned whatever class was
                // requested.
                return RecommendationsViewModel(
                    application = application,
                    authenticationDataService = sessionManager.authenticationDataService,
                    settingsProvider = sessionManager.settingsProvider,
                    gen8RuntimeConfig = sessionManager.featureConfig
                ) as T
        }
        }

        /**
         * Picks the first purpose whose typeConsent is exactly "RECO": for purposes ADS and RECO
         * with currentValue true and a null title, it returns a question titled "" with
         * switchState true and that RECO purpose.
         */
        fun fromOptinData(optinDataResponse: PrivacyConsentConfig?): RecoQuestion? {
            val purposeQuestion = optinDataResponse?.privacyPurposeList?.firstOrNull { it.typeConsent == "RECO" }
            return if (optinDataResponse != null && purposeQuestion != null) {
                RecoQuestion(
                    title = optinDataResponse.title ?: "",
                    switchState = purposeQuestion.currentValue,
                    purpose = purposeQuestion,
                )
            } else {
                // Reached both for a null configuration and for one with no RECO purpose, so
                // callers cannot tell these apart.
                null
            }
        }

    }

}
