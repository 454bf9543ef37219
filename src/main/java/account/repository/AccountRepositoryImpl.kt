package account.repository

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.error.ServiceCode
import app.error.ExceptionWrapper
import app.model.ApiResult
import app.model.Outcome
import auth.account.AccountManager2.AccountException
import auth.account.AccountManager2.AddAccountAlreadyExistException
import auth.account.AccountManager2.AddAccountException
import auth.account.AccountManager2.PasswordResetException
import auth.account.AccountRepository
import auth.account.AccountRepository.LoginAccount
import auth.account.AccountRepository.LoginResult
import auth.account.PasswordResetService.ResetMediaResult
import auth.account.PasswordResetService.ResetResult
import auth.account.TokenProvider.GetTokenAccountLockedException
import auth.account.TokenProvider.GetTokenBadCountryException
import auth.account.TokenProvider.GetTokenBadCredentialsException
import auth.account.TokenProvider.GetTokenF5Exception
import auth.account.TokenProvider.GetTokenOthersException
import auth.account.TokenProvider.GetTokenTimeoutException
import auth.account.TokenProvider.GetTokenUnknownException
import com.dalrera.android.services.authent.model.ResetMedia
import sdk.account.AccountSdk
import org.slf4j.LoggerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Account repository that runs account, token and password operations
 * through the account managers registered for each account type.
 */
class AccountRepositoryImpl : AccountRepository {

    /**
     * Shared by every instance; no method shown writes to it.
     */
    companion object {
        private val log = LoggerFactory.getLogger(AccountRepositoryImpl::class.java)
    }

    /**
     * Looks up the managers for the account type. An unknown type is returned as a ResetResult
     * with code 2 instead of thrown. Any other failure comes from the password provider.
     */
    @WorkerThread
    private fun resetPassword2(login: String, accountType: String, media: ResetMedia, profilPSW: ServiceCode): ResetResult {
        val accountManagers = try {
            AccountSdk.getInstance().getAccountManagerSet(accountType)
        } catch (e: AccountSdk.AccountNotFoundException) {
            return ResetResult(2, error = e)
        }

        return accountManagers.passwordProvider.resetPassword(login, media, profilPSW)
    }

    /**
     * Internal function to fetch the account reset media info
     *
     * This function should be executed in background thread.
     *
     * @param login the account login
     * @param accountType the account type
     * @return [ResetMediaResult]
     */
    @WorkerThread
    private fun fetchAccountInfo(login: String, accountType: String): ResetMediaResult {

        // An unknown account type becomes a ResetMediaResult with code 2, the same code
        // resetPassword2 uses for it.
        val accountManagers = try {
            AccountSdk.getInstance().getAccountManagerSet(accountType)
        } catch (e: AccountSdk.AccountNotFoundException) {
            return ResetMediaResult(2, error = e)
        }

        return accountManagers.passwordProvider.getResetMedia(login)
    }

    @WorkerThread
    private suspend fun verifyLoginInternal(accountType: String, login: String): Outcome<Boolean, ApiResult<String>> {
        // An unknown account type becomes a Failure carrying the exception, so callers get an
        // Outcome instead of an exception.
        val accountManagers = try {
            AccountSdk.getInstance().getAccountManagerSet(accountType)
        } catch (e: AccountSdk.AccountNotFoundException) {
            return Outcome.Failure(ApiResult.AppError("", exception = e))
        }

        return accountManagers.passwordProvider.checkAccountExists(login)
    }

    /**
     * Internal login function
     *
     * This function should be executed in background thread.
     *
     * @param login the account login
     * @param accountType the account type
     * @param password the account password
     *
     * @return [LoginResult]
     */
    @WorkerThread
    private fun login(login: String, accountType: String, password: String): LoginResult {
        // An unknown account type returns code 2 before any network call is made.
        val accountManagers = try {
            AccountSdk.getInstance().getAccountManagerSet(accountType)
        } catch (e: AccountSdk.AccountNotFoundException) {
            return LoginResult(2, error = e)
        }

        val accountManager = accountManagers.accountManagerWrapper

        // If login account exists
        // Then we try to perform a connection with the given password (we don't know is password still valid)
        var account = try {
            accountManager.getAccount(login)
        } catch (e: AccountException) {
            // Otherwise it is added locally once the server has accepted the login
            null
        }

        // The server check comes before changePassword, so the stored password is only replaced
        // once requestToken has returned a token.
        return try {
            val tokenService = accountManagers.tokenManager

            // Clear local token
            // Enforce full login (authentication) before adding account
            tokenService.clearToken(login)

            // Then :
            // We check credentials on distant server
            // It's validated so we register locally (app account system) and create a token
            val token = tokenService.requestToken(login, password).token

            // Here password is checked and successful
            // Add or Update password of the account locally within in app account system
            if (account == null) {
                accountManager.addAccount(login, password)
            } else {
                accountManager.changePassword(account, password)
            }
            LoginResult(login, accountType, token)
        } catch (e: GetTokenBadCredentialsException) {
            // Failures from removeAccount are swallowed so the caller still gets the token error
            // code. The same holds for each removal below.
            try {
                account?.let { accountManager.removeAccount(it) }
            } catch (e: AccountException) {
                // no-op
            }

            LoginResult(1, error = e)
        } catch (e: GetTokenTimeoutException) {
            try {
                account?.let { accountManager.removeAccount(it) }
            } catch (e: AccountException) {
                // no-op
            }

            LoginResult(9, error = e)
        } catch (e: GetTokenUnknownException) {
            try {
                account?.let { accountManager.removeAccount(it) }
            } catch (e: AccountException) {
                // no-op
            }
            LoginResult(8, error = e)
        } catch (e: GetTokenBadCountryException) {
            try {
                account?.let { accountManager.removeAccount(it) }
            } catch (e: AccountException) {
                // no-op
            }
            LoginResult(7, error = e)
        } catch (e: GetTokenF5Exception) {
            LoginResult(10, error = e)
        } catch (e: GetTokenAccountLockedException) {
            try {
                account?.let { accountManager.removeAccount(it) }
            } catch (e: AccountException) {
                // no-op
            }
            LoginResult(0, error = e)
        } catch (e: ExceptionWrapper) {
            LoginResult(3, error = e)
        } catch (e: GetTokenOthersException) {
            // AccountException here can come from changePassword after a token was obtained. It
            // maps to code 4, the same as a failed local add.
            LoginResult(4, error = e)
        } catch (e: AccountException) {
            LoginResult(4, error = e)
        } catch (e: AddAccountAlreadyExistException) {
            LoginResult(4, error = e)
        } catch (e: AddAccountException) {
            LoginResult(4, error = e)
        }
    }

    /**
     * Extract login available in the app account system for the account type
     *
     * This function should be executed in background thread.
     *
     * @param accountType the account type
     * @return the list of login available
     */
    @WorkerThread
    private fun listLogins(accountType: String): List<String> {
        // An unknown account type yields an empty list, not an error.
        val result = mutableListOf<String>()
        try {
            AccountSdk.getInstance().getAccountManagerSet(accountType).accountManagerWrapper.getAccounts().forEach {
                result.add(it.login)
            }
        } catch (e: AccountSdk.AccountNotFoundException) {
            // no-op
        }

        return result
    }

    /**
     * This function fetch a token from token provider
     * It executed a request if no token available.
     *
     * This function should be executed in background thread.
     *
     * Error are handled in the response
     *
     * @param login the account login
     * @param accountType the account type
     *
     * @return [LoginResult]
     */
    @WorkerThread
    private fun fetchToken(login: String, accountType: String): LoginResult {

        // We get the account managers for the account type
        val accountManagers = try {
            AccountSdk.getInstance().getAccountManagerSet(accountType)
        } catch (e: AccountSdk.AccountNotFoundException) {
            return LoginResult(2, error = e)
        }

        // We check if account is still available
        val account = try {
            // A login missing from the account system returns code 4 without contacting the token
            // provider.
            accountManagers.accountManagerWrapper.getAccount(login)
        } catch (e: AccountException) {
            return LoginResult(4, error = e)
        }

        return try {
            val tokenService = accountManagers.tokenManager

            // We get a token from token provider (quiet mode : can trigger a request if not token available)
            LoginResult(login, accountType, tokenService.getToken(account).token)
        } catch (e: GetTokenBadCredentialsException) {
            LoginResult(1, error = e)
        } catch (e: PasswordResetException) {
            LoginResult(1, error = e)
        } catch (e: GetTokenUnknownException) {
            LoginResult(8, error = e)
        } catch (e: GetTokenAccountLockedException) {
            LoginResult(0, error = e)
        } catch (e: GetTokenTimeoutException) {
            LoginResult(9, error = e)
        } catch (e: GetTokenOthersException) {
            LoginResult(4, error = e)
        } catch (e: AccountException) {
            LoginResult(4, error = e)
        } catch (e: ExceptionWrapper) {
            LoginResult(3, error = e)
        } catch (e: GetTokenBadCountryException) {
            LoginResult(7, error = e)
        } catch (e: GetTokenF5Exception) {
            LoginResult(10, error = e)
        }
    }

    /**
     * This function update the account credentials.
     *
     * It checks if account credentials are valid (return error if they aren't)
     * Then it updates the account and gives back a token on success
     *
     * In terms of UX, if account is unknown, or locked, or if credentials are bad, it's not authorized
     *
     * This function should be executed in background thread.
     *
     * @param login the account login
     * @param accountType the account type
     * @param password the account password
     * @return [LoginResult]
     */
    @WorkerThread
    private fun updateCredentials(login: String, accountType: String, password: String): LoginResult {
        // Unlike login, this does not require the account to exist locally. It is created after
        // the server accepts the credentials.
        val accountManagers = try {
            AccountSdk.getInstance().getAccountManagerSet(accountType)
        } catch (e: AccountSdk.AccountNotFoundException) {
            return LoginResult(2, error = e)
        }

        return try {
            val tokenService = accountManagers.tokenManager

            // Clear local token
            // Enforce full login (authentication) before adding account
            tokenService.clearToken(login)

            // Then :
            // We check credentials on distant server
            // It's validated so we register locally (app account system) and create a token
            val token = tokenService.requestToken(login, password).token

            // Reached only after requestToken succeeded, so local storage is never touched for
            // rejected credentials.
            try {
                // If account already exists, we update credentials
                val accountManager = accountManagers.accountManagerWrapper
                // If getAccount or changePassword throws AccountException, the account is added
                // instead.
                accountManager.changePassword(accountManager.getAccount(login), password)
            } catch (e: AccountException) {

                // And if account does not exist, we add it to account system
                try {
                    // Add failures are ignored. The caller still receives the token even if
                    // nothing was stored locally.
                    accountManagers.accountManagerWrapper.addAccount(login ,password)
                } catch (e: AddAccountAlreadyExistException) {
                    // no-op
                } catch (e: AddAccountException) {
                    // no-op
                }
            }

            // Finally we send back the new token
            LoginResult(login, accountType, token)

        } catch (e: GetTokenBadCredentialsException) {
            LoginResult(1, error = e)
        } catch (e: GetTokenUnknownException) {
            LoginResult(8, error = e)
        } catch (e: GetTokenTimeoutException) {
            LoginResult(9, error = e)
        } catch (e: GetTokenAccountLockedException) {
            LoginResult(0, error = e)
        } catch (e: ExceptionWrapper) {
            LoginResult(3, error = e)
        } catch (e: GetTokenOthersException) {
            LoginResult(4, error = e)
        } catch (e: GetTokenBadCountryException) {
            LoginResult(7, error = e)
        } catch (e: GetTokenF5Exception) {
            LoginResult(10, error = e)
        }
    }

    /**
     * This function fetches a token for a stored account
     *
     * In terms of UX, if account is unknown, or locked, or if credentials are bad, it's not authorized
     * On success it gives back a valid token
     *
     * This function is executed in UI thread and result is given back with live data
     *
     * @param accountType the account type
     * @param login the account login
     *
     * @return [LoginResult]
     */
    @UiThread
    override fun loginAccount(accountType: String, login: String): LiveData<LoginResult> {

        // A new LiveData is created per call. It holds no value until the worker posts, so
        // observers see nothing before the result arrives.
        val liveData = MutableLiveData<LoginResult>()

        AccountSdk.getInstance()
                .settings.appExecutors.networkExecutor.execute(Runnable {
                    // The work runs on the network executor and postValue hands the result back to
                    // the main thread. Each call posts exactly one value.
                    liveData.postValue(fetchToken(login, accountType))
                })
        return liveData
    }

    /***
     * This function set an account information.
     *
     * In terms of UX, if account is unknown, or locked, or if credentials are bad, it's not authorized
     * On success it gives back a valid token
     *
     * This function is executed in UI thread and result is given back with live data
     *
     * @param accountType the account type
     * @param login the account login
     * @param password the account password
     *
     * @return [LoginResult]
     */
    @UiThread
    override fun createAccount(accountType: String, login: String, password: String): LiveData<LoginResult> {
        val liveData = MutableLiveData<LoginResult>()

        AccountSdk.getInstance()
                .settings.appExecutors.networkExecutor.execute(Runnable {
                    // login() removes the local account for most token errors, so a failed
                    // creation does not leave a stored account behind.
                    liveData.postValue(login(login, accountType, password))
                })
        return liveData
    }

    /**
     * This function lists the accounts available for the given account types
     *
     * This function is executed in UI thread and result is given back with live data
     *
     * @param accountTypes the account types
     * @return a LiveData list of [LoginAccount]
     */
    @UiThread
    override fun getAccountsByType(accountTypes: ArrayList<String>): LiveData<List<LoginAccount>> {
        val liveData = MutableLiveData<List<LoginAccount>>()
        AccountSdk.getInstance()
                .settings.appExecutors.networkExecutor.execute {
                    // All types are read in one background task and posted as a single list.
                    liveData.postValue(listAccountsForTypes(accountTypes))
                }
        return liveData
    }

    /**
     * This function update the credentials of an account
     *
     * This function is executed in UI thread and result is given back with live data
     *
     * @param accountType the account type
     * @param login  the account login
     * @param password the account password
     * @return a [LoginResult]
     *
     */
    @UiThread
    override fun updateAccount(accountType: String, login: String, password: String): LiveData<LoginResult> {
        val liveData = MutableLiveData<LoginResult>()

        AccountSdk.getInstance()
                .settings.appExecutors.networkExecutor.execute(Runnable {
                    liveData.postValue(updateCredentials(login, accountType, password))
                })
        return liveData
    }

    /**
     * This function fetch account information
     *
     * This function is executed in UI thread and result is given back with live data
     *
     * It's mainly used to fetch account information needed to perform a reset password
     *
     * @param accountType
     * @param login
     * @return [ResetMediaResult]
     */
    @UiThread
    override fun getAccountResult(accountType: String, login: String): LiveData<ResetMediaResult> = MutableLiveData<ResetMediaResult>().apply {
        // apply returns the same instance the task posts to, so the caller observes this result.
        AccountSdk.getInstance().settings.appExecutors.networkExecutor.execute {
            postValue(fetchAccountInfo(login, accountType))
        }
    }

    /**
     * perform a verify login
     * @param accountType
     * @param login
     * @return an [Outcome] telling whether the login exists
     */
    override fun checkLogin(accountType: String, login: String): LiveData<Outcome<Boolean, ApiResult<String>>> {

        // A coroutine is used because verifyLoginInternal is a suspend function. The scope is
        // created per call and not kept, so nothing here cancels the job.
        val liveData = MutableLiveData<Outcome<Boolean, ApiResult<String>>>()
        CoroutineScope(Dispatchers.IO).launch {
            liveData.postValue(verifyLoginInternal(accountType, login))
        }
        return liveData
    }

    @UiThread
    override fun resetPassword(accountType: String, login: String, media: ResetMedia, profilPSW: ServiceCode): LiveData<ResetResult> {

        val liveData = MutableLiveData<ResetResult>()
        AccountSdk.getInstance()
            .settings.appExecutors.networkExecutor.execute(Runnable {
                // Unknown account types come back as a ResetResult with code 2 rather than an
                // exception.
                liveData.postValue(resetPassword2(login, accountType, media, profilPSW))
        })
        return liveData
    }

    /**
     * This function lists the logins stored in the app account system for the account type
     *
     * This function is executed in UI thread and result is given back with live data
     *
     * @param accountType the account type
     * @return the list of logins
     */
    @UiThread
    override fun getAccountTypes(accountType: String): LiveData<List<String>> {
        val liveData = MutableLiveData<List<String>>()
        AccountSdk.getInstance()
                .settings.appExecutors.networkExecutor.execute {
                    // An unknown account type posts an empty list.
                    liveData.postValue(listLogins(accountType)) }
        return liveData
    }

    /**
     * Extract login available in the app account system for the account types
     *
     * This function should be executed in background thread (called from [getAccountsByType])
     *
     * @param accountTypes the account types
     * @return the list of account available
     */
    @WorkerThread
    fun listAccountsForTypes(accountTypes: ArrayList<String>): List<LoginAccount> {
        // Entries are grouped by type in the order given, each type in the order listLogins
        // returns its logins. A repeated type yields repeated entries, and an empty input yields
        // an empty list.
        val accountList = ArrayList<LoginAccount>()
        for (accountType in accountTypes) {
            val list = listLogins(accountType)
            for (login in list) {
                accountList.add(LoginAccount(login, accountType))
            }
         }
        return accountList
    }
}
