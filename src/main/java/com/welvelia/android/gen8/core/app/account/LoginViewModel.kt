/*
 * Connects the account screens to the account repository and the account-type resolver, and
 * exposes each operation to the UI as LiveData or as a fire-and-forget coroutine. Most repository
 * methods report errors through callback objects rather than by throwing, so each method builds
 * its own handler. Activation methods emit every callback straight into their liveData block as an
 * Outcome. The login method records errors and decides only at the end whether to fail or to
 * resolve lines. Instances must come from the companion factory, which takes both dependencies
 * from the Gen8Application session manager.
 */
package com.welvelia.android.gen8.core.app.account

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.dalrera.android.tv.authent.model.AccountLine
import com.welvelia.android.gen8.core.Gen8Application
import app.account.auth.AccountErrorHandler
import app.account.auth.AccountRepository
import app.account.auth.ActivationException
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.LoginErrorHandler
import app.account.auth.LoginException
import app.account.auth.LogoutException
import app.account.auth.NetworkException
import app.account.auth.PasswordErrorHandler
import app.account.auth.PasswordResetCallback
import app.account.auth.ProfileException
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.SubscriptionException
import app.account.auth.TokenException
import app.account.resolver.AccountTypeResolver
import app.activityhelper.convertActiveAccountToPrivacySession
import app.model.Outcome
import app.ui.state.UiState
import privacy.model.PrivacySession
import app.account3.AuthenticationState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Each public method creates its handlers per call, so concurrent operations never share captured
 * error state such as the lastException of login.
 */
class LoginViewModel(
    private val authenticationDataService: AccountRepository,
    private val accountTypeResolver: AccountTypeResolver
) : ViewModel() {

    // Error callback that ignores every error.
    private val callback : AccountErrorHandler = object : AccountErrorHandler {
        override suspend fun onProfileError(exception: ProfileException) {
        }

        override suspend fun onLoginError(exception: LoginException) {
        }

        override suspend fun onNetworkError(exception: NetworkException) {
        }

        override suspend fun onSessionError(exception: SessionException) {
        }

        override suspend fun onAuthenticationError(exception: AuthenticationException) {
        }

        override suspend fun onConfigurationError(exception: ConfigurationException) {
        }

        override suspend fun onSubscriptionError(exception: SubscriptionException) {
        }

        override suspend fun onServerError(exception: ServerException) {
        }

        override suspend fun onActivationError(exception: ActivationException) {
        }

        override suspend fun onTokenError(exception: TokenException) {
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(LoginViewModel::class.java)
        /**
         * Reads the Application from CreationExtras; checkNotNull throws IllegalStateException
         * when APPLICATION_KEY is missing, and the cast throws ClassCastException unless the
         * Application is a Gen8Application.
         */
        private val FACTORY = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val app = (checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application)
                val injector = app.getSessionManager()
                return LoginViewModel(
                    injector.authenticationDataService,
                    injector.accountResolver
                ) as T
            }
        }

        /**
         * Always returns the same factory object, meant to be passed to ViewModelProvider or the
         * viewModels delegate.
         */
        val factory get() = FACTORY

    }

    /**
     * The liveData block only starts once the LiveData is observed, so the login request is not
     * sent until the UI attaches an observer.
     */
    fun addAndActivateAccount(
        accountType: String,
        login: String,
        password: String,
    ): LiveData<Outcome<Unit, Exception>> = liveData {
        // The handler's methods are suspend functions called from inside the liveData block, which
        // lets them emit directly. Each reported error becomes a Failure and onSuccess becomes
        // Success(Unit). If the repository calls several of them, observers see each emitted value
        // in turn. Unlike the handler in activateAccount, this one also handles logout errors.
        val callback: PasswordErrorHandler = object : PasswordErrorHandler {
            override suspend fun onAuthenticationError(exception: AuthenticationException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onProfileError(exception: ProfileException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onLoginError(exception: LoginException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onNetworkError(exception: NetworkException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onSessionError(exception: SessionException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onConfigurationError(exception: ConfigurationException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onTokenError(exception: TokenException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onActivationError(exception: ActivationException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onServerError(exception: ServerException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onLogoutError(exception: LogoutException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onSuccess() {
                emit(Outcome.Success(Unit))
            }
        }

        // If login returns without calling any handler method, nothing is emitted and observers
        // receive no value at all.
        authenticationDataService.login(
            login = login,
            password = password,
            accountType = accountType,
            callback = callback,
        )
    }

    /**
     * Works like addAndActivateAccount but sends no password and uses a LoginErrorHandler, which
     * has no logout hook.
     */
    fun activateAccount(
        accountType: String,
        login: String,
    ): LiveData<Outcome<Unit, Exception>> = liveData {
        val callback: LoginErrorHandler = object : LoginErrorHandler {
            override suspend fun onAuthenticationError(exception: AuthenticationException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onProfileError(exception: ProfileException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onLoginError(exception: LoginException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onNetworkError(exception: NetworkException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onSessionError(exception: SessionException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onConfigurationError(exception: ConfigurationException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onTokenError(exception: TokenException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onActivationError(exception: ActivationException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onServerError(exception: ServerException) {
                return emit(Outcome.Failure(exception))
            }

            override suspend fun onSuccess() {
                emit(Outcome.Success(Unit))
            }
        }

        // The arguments are positional, in the order login, accountType, callback, so swapping the
        // two strings would still compile.
        authenticationDataService.activateAccount(
            login,
            accountType,
            callback,
        )

    }

    /**
     * Launched in viewModelScope on the IO dispatcher, so the logout is cancelled if the ViewModel
     * is cleared before it finishes, and callers get no result or error back.
     */
    fun cleanAuthenticationData() {
        viewModelScope.launch(Dispatchers.IO) {
            authenticationDataService.logout(false, false)
        }
    }

    /**
     * The resolver chooses a string resource id from the lines. getString throws
     * Resources.NotFoundException if that id does not exist.
     */
    fun getAuthorizedLinesMessage(context: Context, lines: List<AccountLine>): String {
        val id = accountTypeResolver.getSummaryStringRes(lines)
        return context.getString(id)
    }

    /**
     * Tries a credentials lookup when a password is given, falls back to a lookup by account
     * types, and then lets the resolver turn the lines into the emitted Outcome.
     */
    fun login(
        context: Context,
        login: String,
        password: String? = null,
        accountTypes: List<String>? = null
    ): LiveData<Outcome<List<AccountLine>, UiState>> = liveData {
        // Every handler method overwrites this, so only the most recent error from either lookup
        // survives, and it is never cleared between the two lookups.
        var lastException: Exception? = null
        // Errors are stored rather than emitted, so a failing credentials lookup can still be
        // followed by the type-based lookup before anything reaches the UI.
        val callback = object : AccountErrorHandler {
            override suspend fun onProfileError(exception: ProfileException) {
                lastException = exception
            }

            override suspend fun onLoginError(exception: LoginException) {
                lastException = exception
            }

            override suspend fun onNetworkError(exception: NetworkException) {
                lastException = exception
            }

            override suspend fun onSessionError(exception: SessionException) {
                lastException = exception
            }

            override suspend fun onAuthenticationError(exception: AuthenticationException) {
                lastException = exception
            }

            override suspend fun onConfigurationError(exception: ConfigurationException) {
                lastException = exception
            }

            override suspend fun onSubscriptionError(exception: SubscriptionException) {
                lastException = exception
            }

            override suspend fun onTokenError(exception: TokenException) {
                lastException = exception
            }

            override suspend fun onActivationError(exception: ActivationException) {
                lastException = exception
            }

            override suspend fun onServerError(exception: ServerException) {
                lastException = exception
            }
        }

        var listOfLines: List<AccountLine> ? = null

        if (password != null) {
            listOfLines = authenticationDataService.getAccountLinesByCredentials(
                login = login,
                password = password,
                callback = callback,
            )
        }

        // Without a password, or when the login gives no lines, look the lines up by account type
        if (listOfLines == null) {
            listOfLines = authenticationDataService.getAccountLinesByTypes(
                login = login,
                accountTypes = accountTypes,
                callback = callback,
            )
        }

        // Fails only when no lines were found and some error was recorded. For example, if the
        // credentials lookup reports a NetworkException and returns null, and the type lookup
        // returns an empty list without an error, the network error is emitted. If the type lookup
        // returns lines, the earlier error is ignored. An empty result with no recorded error goes
        // on to the resolver.
        if ((listOfLines.isNullOrEmpty()) && (lastException != null))
        {
            // The !! is needed because lastException is a captured var written inside the handler
            // object, which rules out a smart cast.
            emit(Outcome.Failure(UiState.ExceptionState(lastException!!)))
            return@liveData
        }

        // A null list is passed to the resolver as an empty list, so the resolver alone decides
        // how a missing result is reported.
        val outcomeLines: Outcome<List<AccountLine>, UiState> = accountTypeResolver.resolveLines(
            accountLines = listOfLines.orEmpty()
        )

        // The operator label is stored only for a successful resolution; a Failure from the
        // resolver is emitted unchanged.
        if (outcomeLines is Outcome.Success)
        {
            val operator = accountTypeResolver.getOperatorLabel(authorizedAccountLines = outcomeLines.value)
            accountTypeResolver.saveOperator(
                context = context,
                operator = operator
            )
        }

        emit(outcomeLines)
    }

    /**
     * Each call creates a new MediatorLiveData. Its source only runs while this mediator has
     * active observers.
     */
    fun getPrivacySession(context: Context): LiveData<PrivacySession> {
        val liveData = MediatorLiveData<PrivacySession>()

        val state: LiveData<AuthenticationState> = authenticationDataService.observeUserState()

        liveData.addSource(state) { outcome ->
            if (outcome != null) {
                // Each non-null authentication state launches a separate conversion on
                // viewModelScope. The converted session, or null when there is none, is posted to
                // observers through postValue.
                viewModelScope.launch {
                    val privacySession: PrivacySession? = authenticationDataService.convertActiveAccountToPrivacySession(
                        context
                    )
                    liveData.postValue(privacySession)
                }
            }
        }

        return liveData
    }

    /**
     * Runs on the IO dispatcher in viewModelScope, so it is cancelled with the ViewModel. The
     * outcome reaches the caller only through the given PasswordResetCallback.
     */
    fun resetActiveAccountPassword(callback: PasswordResetCallback) {
        viewModelScope.launch(Dispatchers.IO) {
            authenticationDataService.refreshAccount(callback = callback)
        }
    }
}
