package app.auth2

import android.accounts.AccountManager
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.account.auth.ActivationException
import app.account.auth.AuthenticationException
import app.account.auth.ConfigurationException
import app.account.auth.LoginException
import app.account.auth.LogoutException
import app.account.auth.NetworkException
import app.account.auth.PasswordErrorHandler
import app.account.auth.ProfileException
import app.account.auth.ServerException
import app.account.auth.SessionException
import app.account.auth.SessionStore
import app.account.auth.TokenException
import app.account3.AccountDataKey
import app.account3.AuthenticationState
import app.settings.AppInfo
import config.api.IdentityRepository
import config.api.ReportObserver
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.SignInFixture
import standin.SignInFixture.Companion.LOGIN
import standin.SignInFixture.Companion.PASSWORD

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthenticationDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Field initializers run in declaration order, so the fixture exists before AppInfo and the
     * service are built.
     */
    private val backend = SignInFixture(app)
    private val settings = AppInfo(app)

    /** The session service as the injector builds it. */
    private val service = AuthenticationDataServiceImpl(
        app,
        AuthenticationConfig(
            settings.baseUrl, "gen8", "android",
            settings.serviceUrl("heimdall"), settings.serviceUrl("daltevel"), settings.serviceUrl("gaia"),
            defaultSupportedAccountType = listOf(backend.accountType)
        ),
        object : SessionStore {
            override fun getIdentityRepository(): IdentityRepository = object : IdentityRepository {
                override fun setIdentity(identity: com.dalrera.android.services.common.api.data.Identity?) {}
            }
            // withCache is ignored: both values get a client from the same settings call.
            override fun getClient(withCache: Boolean): OkHttpClient = settings.createHttpClient(false)
            override fun getReportObserver(): ReportObserver = object : ReportObserver {}
            // Every login is reported with exactly one line, whatever the login or account type.
            override fun getLineCount(login: String, accountType: String?): Int = 1
            override fun setLogin(login: String?) {}
            override suspend fun getOperatorCode(): String? = "20810"
        }
    )

    /**
     * JUnit makes a new instance per test, so each test gets its own fixture and service, and each
     * fixture is closed here.
     */
    @After
    fun tearDown() = backend.close()

    @Test
    fun signInStoresTheSessionLinesAndRightsThenLogoutClearsThem() = runBlocking {
        val result = Recorder()
        service.login(LOGIN, PASSWORD, backend.accountType, result)
        // onSuccess was the last callback, so no error callback followed it.
        assertEquals("success", result.outcome)

        assertEquals(AuthenticationState(LOGIN, backend.accountType), service.getUserState())
        // single() fails unless exactly one line was stored from the backend's answer.
        val line = service.getAccountLines().single()
        assertEquals("RED", line.operator)
        assertEquals("ACTIVE", line.status)
        // Rights are kept as strings under AccountDataKey, so Npvr reads "true". The !! fails the
        // test if no account data was stored.
        assertEquals("true", service.getAccountData()!!.keyValues[AccountDataKey.Npvr])
        // the password is kept by the Android account manager, encrypted
        val accounts = AccountManager.get(app).getAccountsByType(backend.accountType)
        assertEquals(LOGIN, accounts.single().name)
        // The stored value differs from the plain password.
        assertNotEquals(PASSWORD, AccountManager.get(app).getPassword(accounts.single()))

        // After logout the state is null, the lines are gone and the account-manager entry is
        // removed.
        service.logout(false, false)
        assertNull(service.getUserState())
        assertTrue(service.getAccountLines().isEmpty())
        assertTrue(AccountManager.get(app).getAccountsByType(backend.accountType).isEmpty())
    }

    @Test
    fun theTokenIsCachedUntilItIsDue() = runBlocking {
        service.login(LOGIN, PASSWORD, backend.accountType, Recorder())
        val first = service.getToken()
        // The second call returns the same token without a new request, so the backend counts one
        // createToken call.
        assertEquals(first, service.getToken())
        assertEquals(1, backend.calls("/cas/createToken"))
    }

    @Test
    fun anExpiredTokenIsDroppedAndANewOneFetched() = runBlocking {
        service.login(LOGIN, PASSWORD, backend.accountType, Recorder())
        val first = service.getToken()
        backend.cas.expireTokens()
        // the rights answer TOKEN_EXPIRED for the stored token
        service.refreshUserRights(null, true)
        // The rights refresh dropped the stored token, so getToken fetched another: the count of
        // createToken calls goes from one to two.
        assertNotEquals(first, service.getToken())
        assertEquals(2, backend.calls("/cas/createToken"))
    }

    @Test
    fun aWrongPasswordOrAnUnknownLoginIsRefusedAndNothingIsActive() = runBlocking {
        val wrongPassword = Recorder()
        service.login(LOGIN, "wrong", backend.accountType, wrongPassword)
        // the login exists (account-security check): the password is wrong
        assertEquals("server", wrongPassword.outcome)
        assertNull(service.getUserState())

        val unknown = Recorder()
        service.login("nobody@red.fr", PASSWORD, backend.accountType, unknown)
        // An unknown login ends in onNetworkError, not in onLoginError, and no user state is kept
        // in either case.
        assertEquals("network", unknown.outcome)
        assertNull(service.getUserState())
    }

    /** Keeps which callback the service called. */
    private class Recorder : PasswordErrorHandler {
        /**
         * Each callback overwrites this, so only the last call is kept. It stays null if no
         * callback was called.
         */
        var outcome: String? = null
        override suspend fun onAuthenticationError(exception: AuthenticationException) { outcome = "authentication" }
        override suspend fun onProfileError(exception: ProfileException) { outcome = "profile" }
        override suspend fun onLoginError(exception: LoginException) { outcome = "login" }
        override suspend fun onNetworkError(exception: NetworkException) { outcome = "network" }
        override suspend fun onSessionError(exception: SessionException) { outcome = "session" }
        override suspend fun onConfigurationError(exception: ConfigurationException) { outcome = "configuration" }
        override suspend fun onTokenError(exception: TokenException) { outcome = "token" }
        override suspend fun onActivationError(exception: ActivationException) { outcome = "activation" }
        override suspend fun onServerError(exception: ServerException) { outcome = "server" }
        override suspend fun onLogoutError(exception: LogoutException) { outcome = "logout" }
        override suspend fun onSuccess() { outcome = "success" }
    }
}
