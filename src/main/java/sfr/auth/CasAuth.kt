/*
 * Gets CAS authentication tokens and runs password resets, turning each web-service outcome into
 * the exception or result code that TokenProvider and PasswordResetService callers expect.
 * getToken calls casWsProvider and maps every failure to a typed exception; on bad credentials it
 * calls checkAccountExists to tell an unknown login from a wrong password. resetPassword picks a
 * path from casAuthConfig.resetVersion: version 1 posts email or SMS requests through a private
 * Retrofit instance, and version 2 goes through AuthenticationDataService. checkAccountExists
 * keeps a per-login answer cache and an attempt counter, both guarded by the pendingLogins lock
 * and cleared by the activity lifecycle callback. The network clients, repository and event
 * observer are built lazily and fall back to AccountSdk when no value is supplied.
 */
package sfr.auth

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.annotation.WorkerThread

import app.auth.StringRes
import app.auth.error.AscError
import app.auth.error.CasError
import app.auth.error.CasErrorCode
import app.auth.error.ServiceCode
import app.error.ExceptionWrapper
import app.lifecycle.ActivityLifecycleTracker
import app.messages.ErrorMessageResolver
import app.messaging.ChannelType
import app.model.ApiResult
import app.model.Outcome

import sdk.account.AccountSdk

import auth.account.PasswordResetService
import auth.account.PasswordResetService.ResetMediaResult
import auth.account.PasswordResetService.ResetResult
import auth.account.TokenProvider
import auth.account.TokenProvider.GetTokenAccountLockedException
import auth.account.TokenProvider.GetTokenBadCountryException
import auth.account.TokenProvider.GetTokenBadCredentialsException
import auth.account.TokenProvider.GetTokenF5Exception
import auth.account.TokenProvider.GetTokenOthersException
import auth.account.TokenProvider.GetTokenTimeoutException
import auth.account.TokenProvider.GetTokenUnknownException

import authentication.AuthenticationCallback
import authentication.AuthenticationConfig
import authentication.AuthenticationDataService
import authentication.CasAuthConfig

import com.dalrera.android.services.account.sfr.remote.api.ServiceEndPointInterface
import com.dalrera.android.services.authent.model.ResetMedia
import com.dalrera.android.services.authent.ws.asc.AscErrorType
import com.dalrera.android.services.authent.ws.cas.CasWsProvider
import com.dalrera.android.services.authent.ws.cas.HtmlFallbackConverterFactory
import com.dalrera.android.services.authent.ws.cas.ResetPasswordEmailContent
import com.dalrera.android.services.authent.ws.cas.ResetPasswordEmailRequest
import com.dalrera.android.services.authent.ws.cas.ResetPasswordSmsRequest
import com.dalrera.android.services.common.api.data.Event

import config.api.ReportObserver

import okhttp3.OkHttpClient

import org.slf4j.LoggerFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import java.io.IOException

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 *
 * Classe d'authentification CAS
 * (utilise les webservices CAS.)
 *
 * @param context Context
 * @param casAuthConfig configuration client du CasAuth
 * @param okHttpBuilder L'okHttp Builder à utiliser.
 *
 */
open class CasAuth(
        context: Context,
        private val casAuthConfig: CasAuthConfig,
        private val okHttpBuilder: OkHttpClient.Builder?,
        eventRepositoryArg: ReportObserver?): TokenProvider, PasswordResetService {

    /**
     * Without an explicit ReportObserver, the event repository from AccountSdk is used.
     */
    constructor(context: Context, casAuthConfig: CasAuthConfig, okHttpBuilder: OkHttpClient.Builder?) :
            this(context, casAuthConfig, okHttpBuilder, null)

    /**
     * Every instance returns the same identifier, whatever the configuration.
     */
    override val appId: String
        get() = "sfr_cas"

    /**
     * Used for string resources and for AuthenticationConfig, so the instance keeps the
     * application context rather than the Context passed to the constructor.
     */
    private val appContext = context.applicationContext

    /**
     * Built on the first getToken call. AccountSdk is only asked for an event repository when no
     * ReportObserver was supplied, the same fallback the eventRepository property applies.
     */
    private val casWsProvider: CasWsProvider by lazy {
        CasWsProvider(context, casAuthConfig, okHttpBuilderLazy, eventRepositoryArg ?: AccountSdk.getInstance().eventRepository)
    }

    /**
     * Counts verifyLogin2 calls made by checkAccountExists that ended in success, HTTP, app or
     * web-service errors; network errors are not counted. Once it reaches 3, uncached logins fail
     * without a call until activityCallbacks resets it. It is read and written only inside
     * synchronized(pendingLogins).
     */
    private var attemptCount = 0


    /**
     *  Service de données d'authentification ;
     *  l'objet anonyme implémente AuthenticationCallback.
     *
     * @property authState EventRepository
     */
    protected open val repository: AuthenticationDataService by lazy {
        // Used by the version-2 reset, getResetMedia and checkAccountExists. Subclasses may
        // override it, and the callback sends authentication events to the same observer that the
        // email and SMS paths use.
        AuthenticationDataService(
                AuthenticationConfig(appContext, casAuthConfig, okHttpClientBuilder = okHttpBuilderLazy),
                object : AuthenticationCallback {
                    // Reads the lazy eventRepository on each access, so the fallback to AccountSdk
                    // is resolved on first use rather than at construction.
                    override val authState: ReportObserver
                        get() = eventRepository
            }
        )
    }

    /**
     * Blocks the calling thread until the CAS call completes. The token string is the only normal
     * return, and every failure leaves the method by throwing.
     */
    @WorkerThread
    override fun getToken(login: String, password: String): String {

        return runBlocking {

            // The failure value is an ApiResult, and each subtype maps to a different exception
            // below.
            when (val result = casWsProvider.createToken(login, password)){

                is Outcome.Success -> {
                    result.value
                }

                is Outcome.Failure -> {

                     // Web-service errors carry a CAS code with a distinct exception per code;
                     // HTTP, app and unknown errors collapse to GetTokenOthersException with an
                     // empty message.
                     when (val error = result.error){

                        is ApiResult.WsError<*> -> {

                            // The cast expects the provider to report CasError payloads; any other
                            // type throws ClassCastException out of getToken.
                            val castError = error.wsError as CasError
                            when (castError.errorCode) {

                                CasErrorCode.ACCOUNT_LOCKED_EXCEPTION -> throw GetTokenAccountLockedException(castError.errorMessage)

                                // Bad credentials are refined by asking whether the login exists:
                                // true becomes GetTokenTimeoutException (the same as
                                // BAD_PASSWORD), false becomes GetTokenUnknownException, and a
                                // failed check keeps the CAS message in
                                // GetTokenBadCredentialsException.
                                CasErrorCode.BAD_CREDENTIALS_EXCEPTION -> {
                                    // This call can return the cached answer or hit the 3-attempt
                                    // cap; for example, with attemptCount already at 3 and the
                                    // login not cached, the check fails and the caller gets
                                    // GetTokenBadCredentialsException.
                                    val accountExists = checkAccountExists(login)
                                    when (accountExists){

                                        is Outcome.Success ->{ if(accountExists.value) throw GetTokenTimeoutException() else throw GetTokenUnknownException() }
                                        is Outcome.Failure -> throw GetTokenBadCredentialsException(castError.errorMessage)
                                    }
                                }
                                CasErrorCode.BAD_COUNTRY_EXCEPTION -> throw GetTokenBadCountryException(castError.errorMessage)
                                CasErrorCode.BAD_PASSWORD -> throw GetTokenTimeoutException()
                                // These four codes cover empty or unreadable responses and are
                                // reported the same way as technical errors.
                                CasErrorCode.EVENT_VALUE_ERROR_NO_VALID_DATA,
                                CasErrorCode.EVENT_VALUE_ERROR_EMPTY_RESPONSE,
                                CasErrorCode.EVENT_VALUE_ERROR_NO_VALID_JSON,
                                CasErrorCode.EVENT_VALUE_ERROR_EMPTY_ERROR_BODY -> throw GetTokenOthersException("")
                                // F5 failures get their own exception type so callers can tell
                                // them apart from other technical errors.
                                CasErrorCode.F5_EXCEPTION -> throw GetTokenF5Exception("")
                                CasErrorCode.INVALID_CAS_SECRET -> throw GetTokenOthersException("")
                                CasErrorCode.OTHER_AUTH_ERROR,
                                CasErrorCode.TECHNICAL_EXCEPTION -> throw GetTokenOthersException("")
                            }
                        }
                        is ApiResult.HttpError -> throw GetTokenOthersException("")
                        is ApiResult.AppError -> throw GetTokenOthersException("")
                        is ApiResult.NetworkError -> throw ExceptionWrapper(error.exception!!)
                        else -> throw GetTokenOthersException("")
                    }
                }

            }
        }

    }

    /**
     * Réinitialisation du mot de passe d'un utilisateur [login] via un média [media] (SMS ou EMAIL)
     *
     * @param login String : le login utilisé pour l'authentification
     * @param media : le média de réinitialisation
     * @param profilPsw : profil du mot de passe
     */
    @WorkerThread
    private fun resetSelfcarePassword(login: String, media: ResetMedia, profilPsw: ServiceCode): ResetResult {

        // The result codes match getResetMedia: success is the default ResetResult(), BAD_LOGIN
        // gives 8, network errors give 3 and every other failure gives 4, each wrapping the
        // error's exception.
        return runBlocking(Dispatchers.IO) {
            when (val result = repository.reinitPassword2(login, media, profilPsw)) {
                is Outcome.Success -> {
                    return@runBlocking ResetResult()
                }
                is Outcome.Failure -> {

                    when (val error = result.error) {
                        is ApiResult.WsError -> {
                            val error = error.wsError
                            if (error.type == AscErrorType.BAD_LOGIN){
                                return@runBlocking ResetResult(8, Exception(result.error.exception))
                            }
                            else return@runBlocking ResetResult(4, Exception(result.error.exception))
                        }
                        is ApiResult.NetworkError -> {
                            return@runBlocking ResetResult(3, Exception(result.error.exception))
                        }
                        is ApiResult.HttpError -> {
                            return@runBlocking ResetResult(4, Exception(result.error.exception))
                        }
                        is ApiResult.AppError -> return@runBlocking ResetResult(4, Exception(result.error.exception))
                        else -> return@runBlocking ResetResult(4, Exception(result.error.exception))
                    }
                }
            }

        }
    }

    /**
     * Permet de charger les données du média de réinitialisation de mot de passe pour un login donné
     * @param login String : le login utilisé pour l'authentification
     */
    @WorkerThread
    override fun getResetMedia(login: String): ResetMediaResult {

        // Runs on the IO dispatcher and blocks the caller. An empty successful value is turned
        // into failure code 11, so callers never receive an empty media result as success.
        return runBlocking(Dispatchers.IO) {

            when (val result = repository.passwordMedia(login)) {
                is Outcome.Success -> {

                    if (result.value.isNotEmpty()) ResetMediaResult(result.value) else ResetMediaResult(11, Exception())
                }
                is Outcome.Failure -> {

                    when (val error = result.error) {
                        is ApiResult.WsError -> {
                            // Only BAD_LOGIN gets code 8; all other web-service errors share code
                            // 4 with HTTP and app errors.
                            if (error.wsError.type == AscErrorType.BAD_LOGIN) {
                                ResetMediaResult(8, Exception(error.exception))
                            } else ResetMediaResult(4, Exception(error.exception))
                        }
                        is ApiResult.NetworkError -> ResetMediaResult(3, Exception(error.exception))
                        else -> ResetMediaResult(4, Exception(error.exception))
                    }
                }
            }
        }
    }

    /**
     * Réinitialisation du mot de passe d'un utilisateur [login] via un média [media] (SMS ou EMAIL)
     *
     * @param login String : le login utilisé pour l'authentification
     * @param media : le média de réinitialisation
     * @param profilPSW : profil du mot de passe
     */
    @WorkerThread
    override fun resetPassword(login: String, media: ResetMedia,  profilPSW: ServiceCode): ResetResult {

        // Dispatches on casAuthConfig.resetVersion and media.type. For example, resetVersion 2
        // with media.type 3 returns ResetResult(4) without any network call. profilPSW is only
        // passed on in version 2.
        return runBlocking(Dispatchers.IO) {
            // Version 1 calls the endpoints directly: type 2 goes by email and type 1 by SMS.
            if ((1 == casAuthConfig.resetVersion)) {
                when (media.type) {
                    // Both direct methods make synchronous Retrofit calls, which here run on the
                    // IO dispatcher.
                    2 -> resetPasswordByEmail(login)
                    1 -> resetPasswordBySms(login)
                    else -> ResetResult(
                        4,
                        Exception()
                    )
                }
            }
            else if ((casAuthConfig.resetVersion == 2)) {
                // Version 2 sends both media types through the repository, with the password
                // profile.
                when (media.type) {
                    1,
                    2 -> resetSelfcarePassword(login, media, profilPSW)
                    else -> ResetResult(
                        4,
                        Exception()
                    )
                }
            }
            else ResetResult(
                4,
                Exception()
            )
        }
    }

    /**
     * Answers from the cache before checking the cap, so logins already verified keep getting
     * their answer after the cap is reached. Only a success and a BAD_LOGIN web-service error are
     * cached, as true and false. Example: three HTTP errors for different logins push attemptCount
     * to 3, and a fourth, uncached login then fails at once with AppError("").
     */
    override suspend fun checkAccountExists(login: String): Outcome<Boolean, ApiResult<String>> {

        // Check if already verified
        synchronized(pendingLogins) { pendingLogins.firstOrNull { it.first == login } }?.also { return Outcome.Success(value = it.second) }

        // The count is read under the lock, but the lock is released before the network call.
        if(synchronized(pendingLogins) { attemptCount } >= 3) return Outcome.Failure(error = ApiResult.AppError(appError = ""))

        // A suspend call on the caller's coroutine; getToken reaches it from inside runBlocking.
        return when (val result = repository.verifyLogin2(login)) {

            is Outcome.Success -> {
                // The counter update and the cache insert share one lock so a reset from
                // activityCallbacks cannot run between them.
                synchronized(pendingLogins) {
                    attemptCount += 1
                    pendingLogins.add(Pair(login, true))
                }
                return Outcome.Success(value = true)
            }
            is Outcome.Failure -> {
                // NetworkError is passed through without counting, so connection problems do not
                // use up attempts; HTTP and app errors count but are not cached.
                when (val error = result.error) {

                    is ApiResult.NetworkError -> Outcome.Failure(error = error)
                    is ApiResult.HttpError -> { synchronized(pendingLogins) { attemptCount += 1 }; Outcome.Failure(error = error) }
                    is ApiResult.AppError -> { synchronized(pendingLogins) { attemptCount += 1 }; Outcome.Failure(error = ApiResult.AppError(appError = error.appError.toString())) }
                    is ApiResult.WsError -> {
                        // Every web-service error counts as an attempt, whether or not it proves
                        // the login unknown.
                        synchronized(pendingLogins) { attemptCount += 1 }
                        val error = error.wsError
                        // BAD_LOGIN is treated as a definite answer: the login does not exist, and
                        // that is cached like a positive result.
                        if (error.type == AscErrorType.BAD_LOGIN) {
                            synchronized(pendingLogins) { pendingLogins.add(Pair(login, false)) }
                            return Outcome.Success(value = false)
                        }
                        else Outcome.Failure(error = ApiResult.WsError(wsError = error.toString()))
                    }
                    else -> Outcome.Failure(error = ApiResult.AppError(appError = ""))
                }
            }
        }
    }

    /**
     * Réinitialisation du mot de passe d'un utilisateur [login] par EMAIL
     *
     * @param login String : le login utilisé pour l'authentification
     */
    @WorkerThread
    fun resetPasswordByEmail(login: String): ResetResult {
        // The builder is created once per call and tagged with the login; each returning path adds
        // a result and a source before posting it to eventRepository.
        val event = Event.builder().setType(appContext.getString(StringRes.resetPasswordEmailEvent)).putKeyValue("login", login)
        try {
            // execute() runs synchronously on the calling thread, which is why the method must
            // stay off the main thread.
            val response = retrofitInstance.create(ServiceEndPointInterface::class.java).resetPasswordThroughEmail(ResetPasswordEmailRequest(login, ChannelType.EMAIL.channelName, true)).execute()
            if (response.isSuccessful) {

                val resetPasswordEmailResponse = response.body()
                if (resetPasswordEmailResponse != null) {

                    val resetPasswordContent: ResetPasswordEmailContent? = resetPasswordEmailResponse.resetPasswordContent
                    if (resetPasswordContent != null) {

                        val errorCode: Int? = resetPasswordContent.code
                        // Only an explicit code of 0 counts as success. A null code takes the
                        // error branch, where toString() yields "null"; a code of 5 gives
                        // ResetResult(4, Exception("5")).
                        if (errorCode != null && errorCode == 0) {
                            eventRepository.onEvent(event.setWsResult(0).build())
                            return ResetResult()
                        } else {
                            eventRepository.onEvent(event.setWsResult(1).setSourceWithCode(2, errorCode.toString()).build())
                            return ResetResult(
                                4,
                                Exception(errorCode.toString())
                            )
                        }
                    }
                }

                // Reached when a successful HTTP response has no body or no resetPasswordContent.
                eventRepository.onEvent(event.setWsResult(1).setSourceAndCode(3, -4).build())

                return ResetResult(
                    4,
                    Exception()
                )
            } else {
                // A non-2xx status returns code 3 with the status as the message; for example, 503
                // gives Exception("503").
                eventRepository.onEvent(event.setWsResult(1).setSourceAndCode(0, response.code()).build())
                return ResetResult(
                    3,
                    Exception(response.code().toString())
                )
            }
        } catch (ioException: IOException) {

            // An IOException from execute is reported with the network source and the throwable,
            // then returned as the cause of code 3.
            eventRepository.onEvent(event.setWsResult(1).setNetworkSource().setThrowable(ioException).build())
            return ResetResult(
                3,
                ioException
            )
        }

    }

    /**
     * Réinitialisation du mot de passe d'un utilisateur [login] par SMS
     *
     * @param login String : le login utilisé pour l'authentification
     */
    @WorkerThread
    fun resetPasswordBySms(login: String): ResetResult {

        // Follows the same event and result-code scheme as resetPasswordByEmail, except for how
        // the response body is checked.
        val event = Event.builder().setType(appContext.getString(StringRes.resetPasswordSmsEvent)).putKeyValue("login", login)
        try {

            val response = retrofitInstance.create(ServiceEndPointInterface::class.java).resetPasswordThroughSms(ResetPasswordSmsRequest(login, ChannelType.SMS.channelName)).execute()
            if (response.isSuccessful) {

                val resetPasswordSmsResponse = response.body()
                if (resetPasswordSmsResponse != null) {

                    // A non-null notification means success, whatever the error field holds.
                    if (resetPasswordSmsResponse.notification != null) {
                        eventRepository.onEvent(event.setWsResult(0).build())
                        return ResetResult()

                    } else {
                        val resetPasswordSmsError = resetPasswordSmsResponse.error
                        if (resetPasswordSmsError != null) {
                            // The service error code is both logged as event info and used as the
                            // exception message.
                            eventRepository.onEvent(event.setWsResult(1).setSourceAndCode(3, -1).setInfo(resetPasswordSmsError.code).build())
                            return ResetResult(
                                4,
                                Exception(resetPasswordSmsError.code)
                            )
                        } else {
                            // With neither notification nor error, this event is posted and
                            // control falls through to the next one, so this case posts two events
                            // from the same builder.
                            eventRepository.onEvent(event.setWsResult(1).setSourceAndCode(3, -3).build())
                        }
                    }
                }

                // Reached for an empty body, and after the case above, where neither notification
                // nor error is set.
                eventRepository.onEvent(event.setWsResult(1).setSourceAndCode(3, -4).build())
                return ResetResult(
                    4,
                    Exception()
                )
            } else {
                // HTTP failures return code 3 with the status code as the message, as in the email
                // path.
                eventRepository.onEvent(event.setWsResult(1).setSourceAndCode(0, response.code()).build())
                return ResetResult(
                    3,
                    Exception(response.code().toString())
                )
            }

        } catch (ioException: IOException) {
            // Connection failures from execute are reported with the network source and returned
            // as code 3.
            eventRepository.onEvent(event.setWsResult(1).setNetworkSource().setThrowable(ioException).build())
            return ResetResult(
                3,
                ioException
            )
        }

    }

    /**
     * Permet de construire l'instance de Retrofit dédiée au webservices CAS
     * @return Retrofit
     */
    private val retrofitInstance: Retrofit by lazy {

        casAuthConfig.ascEndPoint
        // URL de l'endpoint CAS
        val baseUrl: String = ErrorMessageResolver.messageFor(0)
        // Uses a fresh OkHttpClient.Builder only when neither the constructor nor AccountSdk
        // supplies one. The Retrofit instance is built once and shared by the email and SMS paths.
        val okHttpClientBuilder = okHttpBuilderLazy ?: OkHttpClient.Builder()
        Retrofit.Builder()
            .addConverterFactory(
                HtmlFallbackConverterFactory.Companion.create(
                    GsonConverterFactory.create()
                )
            )
            .baseUrl(baseUrl)
            .client(okHttpClientBuilder.build())
            .build()
    }

    /**
     * Repository d'événements : celui fourni, sinon celui par défaut
     * @return ReportObserver
     */
    private val eventRepository: ReportObserver by lazy {
        // Resolved on first use, so AccountSdk is never asked when an observer was supplied.
        eventRepositoryArg ?: AccountSdk.getInstance().eventRepository
    }

    /**
     * okHttp Builder fourni, sinon celui par défaut
     * @return OkHttpClient.Builder
     */
    private val okHttpBuilderLazy: OkHttpClient.Builder? by lazy {
        // The same builder object is handed to casWsProvider, the repository config and the
        // Retrofit client.
        okHttpBuilder ?: AccountSdk.getInstance().okHttpClientBuilder
    }

    /**
     * When an activity start leaves startedCount at 1, the login cache and the attempt counter are
     * cleared, so the 3-attempt cap and cached answers last only until that event.
     */
    private val activityCallbacks = object : ActivityLifecycleTracker() {
        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)

            // The reset happens only on the start that makes startedCount equal 1; later starts
            // while it is higher leave the cache alone.
            if (startedCount == 1) {
                synchronized(pendingLogins) {
                    attemptCount = 0
                    pendingLogins.clear()
                }
            }
        }
    }

    /* Cache */

    private val pendingLogins = ArrayList<Pair<String, Boolean>>()

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below
     * activityCallbacks and pendingLogins, or it would register an uninitialized callback. The
     * callback is registered only when the application context is an Application; otherwise the
     * cache is never cleared.
     */
    init {

        // For casVersion "3", "3.1" or "3.2", a missing casSecretLogin throws
        // IllegalArgumentException at construction; other versions pass whatever the secret. For
        // example, "3.1" with a null secret throws and "2" does not.
        require((casAuthConfig.casVersion == "3" ||
                        casAuthConfig.casVersion == "3.1" ||
                        casAuthConfig.casVersion == "3.2").not() or (casAuthConfig.casSecretLogin != null)) {
            "Secret login is needed for Cas v3"
        }

        // Applies the same version rule to casSecretPassword, so CAS v3 configurations need both
        // secrets.
        require((casAuthConfig.casVersion == "3" ||
                        casAuthConfig.casVersion == "3.1" ||
                        casAuthConfig.casVersion == "3.2").not() or (casAuthConfig.casSecretPassword != null)) {
            "Secret pwd is needed for Cas v3"
        }

        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(activityCallbacks)
    }


    companion object {

        private val LOG = LoggerFactory.getLogger(CasAuth::class.java)
    }



}
