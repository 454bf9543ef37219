/*
 * Turns app activity into analytics events: each public method fills an Event builder with a type
 * (user action, view, error or a named type), a key, and optionally a value and key-value extras.
 * It then hands the built event to the reporter from EventReporterProvider.getReporter(). Optional
 * arguments reach the builder only when non-null, so a missing value or bundle leaves that field
 * unset. trackAuthenticationError turns a UiState into a key and label and then reuses
 * trackMessage, and the one-line functions at the end forward to the core methods.
 */
package app.activityhelper

import sdk.account.AccountSdk.AccountNotFoundException
import android.content.Context
import android.os.Bundle
import app.account.auth.ActivationException
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.DeviceException
import app.account.auth.LoginException
import app.account.auth.LogoutException
import app.account.auth.NetworkException
import app.account.auth.PasswordException
import app.account.auth.ProfileException
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.SubscriptionException
import app.account.auth.TokenException
import app.error.ExceptionWrapper
import app.glide.R
import app.model.ApiResult
import app.parc.request.AnalyticsHelper
import app.services.core.EventReporterProvider
import app.ui.state.UiState
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.v2.model.MediaContent
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import org.slf4j.LoggerFactory

/**
 * Tracks specific events
 */
object AnalyticsTracker {
    private val logger = LoggerFactory.getLogger(AnalyticsTracker::class.java)

    /**
     * Reports an event whose type is the given string. The key may be null and goes to setKey as
     * is, while the value is attached only when non-null. trackAuthenticationError and the
     * trackMessageOnly and logSimpleEvent aliases route through here.
     */
    fun trackMessage(type:String, key:String?=null, value:String?=null) {
        val eventBuilder = Event.builder()
                .setType(type)
                .setKey(key)

        if (value != null) {
            eventBuilder.setValue(value)
        }
        EventReporterProvider.getReporter().onEvent(eventBuilder.build())
    }

    /**
     * Builds a user-action event keyed by the action name. The value and kvStore are each set only
     * when given, so trackUserAction("play") yields an event with just the user-action type and
     * that key.
     */
    fun trackUserAction(userAction:String, value:String?=null, kvStore:Bundle?=null) {

        var eventBuilder = Event.builder()
                .setUserActionType()
                .setKey(userAction)

        if (value != null) {
            eventBuilder.setValue(value)
        }

        if (kvStore != null) {
            eventBuilder.setKvStore(kvStore)
        }

        EventReporterProvider.getReporter().onEvent(eventBuilder.build())


    }

    /**
     * Same pattern as trackUserAction but with the view type; most screen and display aliases near
     * the end of the object route here.
     */
    fun trackKeyEvent(key:String, value:String? = null) {

        var eventBuilder = Event.builder()
                .setViewType()
                .setKey(key)

        if (value != null) {
            eventBuilder.setValue(value)
        }

        EventReporterProvider.getReporter().onEvent(eventBuilder.build())


    }

    /**
     * Sends an info-level message event through logMessage. Unlike logError, the throwable
     * argument has no default and must be passed, even if only as null.
     */
    fun logInfo(message: String, throwable:Throwable?) {
        logMessage("info", message, throwable)
    }


    /**
     * Error-level counterpart of logInfo; logAccountError forwards here.
     */
    fun logError(message: String, throwable:Throwable?=null) {
        logMessage("error", message, throwable)
    }

    /**
     * Records a TV option choice as a user action. The key comes from a string resource, the value
     * is the meta option's name, and the extras are whatever metaOption.buildOptionBundle returns
     * for the chosen option.
     */
    fun trackTviOption(context: Context, metaOption: TviMetaOption, option: TviOption) {
        val eventBuilder = Event.builder()
                .setUserActionType()
                .setKey(context.getString(R.string.analytics_key_usc))
                .setValue(metaOption.name)
                .setKvStore(metaOption.buildOptionBundle(option))
        EventReporterProvider.getReporter().onEvent(eventBuilder.build())
    }

    /**
     * Picks a key from the state's subtype and, only for ExceptionState, a label derived from the
     * exception, then sends both through trackMessage with the lines_not_authorized string as the
     * event type. The outer when has no else branch, so a new UiState subtype will not compile
     * until it gets a branch here.
     */
    fun trackAuthenticationError(context: Context, error: UiState) {

        // Declared without an initial value, so each branch of the when below must assign it
        // exactly once; Kotlin's definite-assignment check enforces this.
        val value: String?
        val key: String =
                when (error) {
                    is UiState.ExceptionState -> {
                        // Authentication error
                        value =
                                when (val exception = error.exception) {
                                    is ConfigurationException -> "AccountLockedException"
                                    is ActivationException -> "AccountBadCountryException"
                                    is SessionException -> "PasswordResetException"
                                    is NetworkException -> "AccountBadLoginException"
                                    is ServerException -> "AccountBadPasswordException"
                                    is LoginException -> "AccountBadLoginException"
                                    is ProfileException -> "AccountNotAvailableException"
                                    is TokenException -> "AccountF5Exception"
                                    is LogoutException -> "CreateAccountException"
                                    is SubscriptionException -> "AccountUserProfileException"
                                    is DeviceException -> "AccountUserRightsException"
                                    is PasswordException -> "AccountGen8ProfilesException"
                                    is AuthenticationException -> {
                                        // The first matching branch wins, so only an
                                        // AuthenticationException not caught by an earlier type
                                        // check reaches here. Its cause then refines the label: a
                                        // cause of AccountNotFoundException gives
                                        // "AccountException.AccountNotHandledException", and a
                                        // null or other cause gives plain "AccountException".
                                        when (exception.cause) {
                                            is AccountNotFoundException -> "AccountException.AccountNotHandledException"
                                            is ExceptionWrapper -> "AccountException.AccountNetworkException"
                                            else -> "AccountException"
                                        }
                                    }
                                    else -> exception.toString()
                                }

                        // Every ExceptionState shares this key and is told apart only by value. An
                        // exception type not listed above falls back to Throwable.toString(),
                        // which is the class name followed by the message when there is one.
                        AuthenticationErrorKeys.AUTHENTICATION_ERROR
                    }
                    is UiState.LoadingState -> {
                        // Non-exception states send no value, so the event carries only the key
                        // picked for that state.
                        value = null
                        AuthenticationErrorKeys.SFR_ACCOUNT_NOT_HANDLED
                    }
                    is UiState.EmptyState -> {
                        value = null
                        AuthenticationErrorKeys.RED_ACCOUNT_NOT_HANDLED
                    }
                    is UiState.ReadyState -> {
                        value = null
                        AuthenticationErrorKeys.SRR_ACCOUNT_NOT_HANDLED
                    }
                    is UiState.PausedState -> {
                        value = null
                        AuthenticationErrorKeys.OMT_ACCOUNT_NOT_HANDLED
                    }
                    is UiState.SuccessState -> {
                        value = null
                        AuthenticationErrorKeys.OTT_ACCOUNT_NOT_HANDLED
                    }
                    is UiState.CancelledState -> {
                        value = null
                        AuthenticationErrorKeys.MB_ACCOUNT_NOT_HANDLED
                    }
                    is UiState.IdleState -> {
                        value = null
                        // IdleState gets the generic key, with no prefix.
                        AuthenticationErrorKeys.ACCOUNT_NOT_HANDLED
                    }
                }

        // For example, an ExceptionState holding a LoginException sends key "AuthentError" with
        // value "AccountBadLoginException", while ReadyState sends key "SrrAccountNotHandled" and
        // no value.
        trackMessage(context.getString(R.string.lines_not_authorized), key, value)
    }

    /**
     * Unlike the other builders, this sets the value unconditionally. It attaches vodId under a
     * key read from a string resource and passes vodId on even when it is null.
     */
    fun trackVodAction(context: Context, key:String, value:String, vodId:String?) {
        EventReporterProvider.getReporter().onEvent(Event.builder()
                .setUserActionType()
                .setKey(key)
                .setValue(value)
                .putKeyValue(context.getString(R.string.user_action_vod_id_kv_key), vodId)
                .build())
    }

    /**
     * Shared by logInfo and logError. The type is always "message", the level string becomes the
     * key and the message text the value, and the throwable is attached only when present.
     */
    private fun logMessage(type:String, message:String, throwable:Throwable?) {
        val eventBuilder = Event.builder()
                .setType("message")
                .setKey(type)
                .setValue(message)
        if (throwable != null) {
            eventBuilder.setThrowable(throwable)
        }
        EventReporterProvider.getReporter().onEvent(eventBuilder.build())
    }

    /**
     * Only Gen8MediaContent contributes a value and extras: the store name as value, and the store
     * id, content id, title and offer id as extras. Any other MediaContent, or null, produces an
     * event with just the action key.
     */
    fun trackContentAction(userAction: String, content: MediaContent?) {

        var eventBuilder = Event.builder()
                .setUserActionType()
                .setKey(userAction)
        if (content is Gen8MediaContent) {
            eventBuilder
                    .setValue(content.storeName)
                    .putKeyValue("store.id", content.storeId)
                    .putKeyValue("id", content.id)
                    .putKeyValue("title", content.title)
                    .putKeyValue("offer.id", content.offerId)
        }
        EventReporterProvider.getReporter().onEvent(eventBuilder.build())

    }

    /**
     * Error-type event whose value, extras bundle and throwable are each set only when non-null;
     * trackError and logWithDetails forward here.
     */
    fun logEventDetails(key:String, kExtraValue:String?=null, bundle: Bundle?=null, throwable: Throwable?=null) {
        val eventBuilder = Event.builder()
                .setErrorType()
                .setKey(key)

        if (kExtraValue != null) {
            eventBuilder.setValue(kExtraValue)
        }

        if (bundle != null) {
            eventBuilder.setKvStore(bundle)
        }

        if (throwable != null) {
            eventBuilder.setThrowable(throwable)
        }

        EventReporterProvider.getReporter().onEvent(eventBuilder.build())
    }

    /**
     * Uses the same extra keys as trackContentAction ("store.id", "id", "title", "offer.id"),
     * filled from the offer's provider and product fields. It also adds the current price
     * converted to text.
     */
    fun trackOfferAction(userAction: String, offer: OfferItemModel) {
        EventReporterProvider.getReporter().onEvent(
                Event.builder()
                        .setUserActionType()
                        .setKey(userAction)
                        .setValue(offer.providerName)
                        .putKeyValue("store.id", offer.providerId)
                        .putKeyValue("id", offer.productId)
                        .putKeyValue("title", offer.title)
                        .putKeyValue("offer.id", offer.offerId)
                        .putKeyValue("offer.price", offer.currentPrice.toString())
                        .build())
    }

    /**
     * Reports a recording action with the channel title as the value and channel and program
     * identifiers as extras. A null diffusionId or programId is sent as an empty string, so both
     * keys are always present.
     */
    fun trackRecordAction(userAction: String, channel: Channel, recordTitle:String, diffusionId: String?, programId: String?) {
        EventReporterProvider.getReporter().onEvent(
                Event.builder()
                        .setUserActionType()
                        .setKey(userAction)
                        .setValue(channel.title)
                        .putKeyValue("epgId", channel.epgId)
                        .putKeyValue("serviceId", channel.serviceId)
                        .putKeyValue("diffusionId", diffusionId ?: "")
                        .putKeyValue("programId", programId ?: "")
                        .putKeyValue("title", recordTitle)
                        .build()
        )
    }

    /**
     * Does nothing when request is null. Otherwise it builds an error event with the given key and
     * bundle, then passes the builder and result to AnalyticsHelper.reportDataError before
     * build(). Whatever that call sets on the builder is therefore part of the sent event.
     */
    fun <T>logRequestResult(request: ApiResult<T>?, key: String, bundle: Bundle?) {
        
        request?.also {
            var eventBuilder = Event.builder()
                    .setErrorType()
                    .setKey(key)
                    .setKvStore(bundle)
            AnalyticsHelper.reportDataError(eventBuilder, request)
            EventReporterProvider.getReporter().onEvent(eventBuilder.build())
        }

    }


    /**
     * Sends an event with a fixed type and the given text as its key, with no value.
     */
    fun trackLinesAuthorizedWorkaround(value: String) {
        val eventBuilder = Event.builder()
                .setType("check_lines_authorized_workaround")
                .setKey(value)
        EventReporterProvider.getReporter().onEvent(eventBuilder.build())
    }

    /*
     * The screens call the events above under the names below: a screen shown is a view event, a
     * click or a setting changed is a user action, a failure is an error event.
     */
    fun trackScreen(key: String) = trackKeyEvent(key)

    fun trackScreenView(key: String) = trackKeyEvent(key)

    fun trackScreenAction(key: String) = trackKeyEvent(key)

    fun trackView(key: String) = trackKeyEvent(key)

    fun trackViewGuide(key: String) = trackKeyEvent(key)

    fun trackHelpServiceList(key: String) = trackKeyEvent(key)

    fun trackEvent(key: String, value: String? = null) = trackKeyEvent(key, value)

    fun showMessage(key: String) = trackKeyEvent(key)

    fun logEvent(key: String, value: String? = null) = trackKeyEvent(key, value)

    /**
     * trackMessageOnly and logSimpleEvent send a typed event with neither key nor value.
     */
    fun trackMessageOnly(type: String) = trackMessage(type)

    fun logSimpleEvent(type: String) = trackMessage(type)

    fun trackAction(userAction: String, value: String? = null) = trackUserAction(userAction, value)

    fun trackSettingAction(userAction: String, value: String? = null) = trackUserAction(userAction, value)

    fun trackForceUpdate(userAction: String) = trackUserAction(userAction)

    fun trackCustomAction(userAction: String) = trackUserAction(userAction)

    fun trackAdSkipping(userAction: String, value: String) = trackUserAction(userAction, value)

    fun logStatusEvent(userAction: String) = trackUserAction(userAction)

    fun trackOptionSubscription(context: Context, metaOption: TviMetaOption, option: TviOption) =
        trackTviOption(context, metaOption, option)

    fun logNpvrEvent(userAction: String, channel: Channel, recordTitle: String, diffusionId: String?, programId: String?) =
        trackRecordAction(userAction, channel, recordTitle, diffusionId, programId)

    /**
     * Sends only a key and value; logWithDetails also allows a bundle or throwable.
     */
    fun trackError(key: String, value: String? = null) = logEventDetails(key, value)

    fun logWithDetails(key: String, kExtraValue: String? = null, bundle: Bundle? = null, throwable: Throwable? = null) =
        logEventDetails(key, kExtraValue, bundle, throwable)

    fun logAccountError(message: String, throwable: Throwable? = null) = logError(message, throwable)

    /**
     * Same null handling as logRequestResult: a null request sends nothing.
     */
    fun <T> reportError(request: ApiResult<T>?, key: String, bundle: Bundle?) = logRequestResult(request, key, bundle)
}

/**
 * Keys that trackAuthenticationError sends. AUTHENTICATION_ERROR is used for every ExceptionState,
 * and each other constant belongs to exactly one non-exception UiState.
 */
private object AuthenticationErrorKeys {
    const val AUTHENTICATION_ERROR = "AuthentError"
    const val ACCOUNT_NOT_HANDLED = "AccountNotHandled"
    const val SFR_ACCOUNT_NOT_HANDLED = "SfrAccountNotHandled"
    const val RED_ACCOUNT_NOT_HANDLED = "RedAccountNotHandled"
    const val SRR_ACCOUNT_NOT_HANDLED = "SrrAccountNotHandled"
    const val OMT_ACCOUNT_NOT_HANDLED = "OmtAccountNotHandled"
    const val OTT_ACCOUNT_NOT_HANDLED = "OttAccountNotHandled"
    const val MB_ACCOUNT_NOT_HANDLED = "MbAccountNotHandled"
}
