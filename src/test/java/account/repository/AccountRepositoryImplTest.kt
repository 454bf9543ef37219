/*
 * Drives the account manager of the SDK singleton against a local sign-in fixture and checks the
 * answers it posts to LiveData. Each test gets a fresh fixture bound to the application, and
 * tearDown closes it afterwards. Results are read through await, which pumps the main looper until
 * a value arrives, so no test needs callbacks. The fixture's account-security handler records each
 * reset it receives, so the tests can check what reached the server as well as what the SDK
 * reported.
 */
package account.repository

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import app.account.AccountListenerDispatcher
import app.auth.error.ServiceCode
import auth.account.TokenService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.account.AccountSdk
import standin.AscHandler
import standin.SignInFixture
import standin.SignInFixture.Companion.LOGIN

/**
 * Forgot password, as the account SDK the application builds serves it to the forgot-password
 * screens: the reset media of a login from the account-security service, then a reset through one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountRepositoryImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = SignInFixture(app)
    /**
     * The manager comes from AccountSdk.getInstance(), so every test in the class talks to the
     * same instance; only the fixture is new for each test.
     */
    private val accounts = AccountSdk.getInstance().accountManager

    @After
    fun tearDown() = backend.close()

    @Test
    fun theResetMediaAreListedAndAResetGoesThroughTheChosenOne() {
        val media = await(accounts.getAccountResult(backend.accountType, LOGIN))
        assertEquals(4, media.resultType)
        // single throws unless exactly one listed medium has type 1; that medium is the one passed
        // to resetPassword below.
        val sms = media.resetMedia!!.single { it.type == 1 }
        assertEquals("06 ** ** ** 12", sms.value)
        assertEquals(2, media.resetMedia!!.size)

        val reset = await(accounts.resetPassword(backend.accountType, LOGIN, sms, ServiceCode.RED))
        assertEquals(4, reset.resultType)
        // The recorded reset pairs the login with the medium's kind and the service code, so the
        // SDK forwarded the chosen SMS medium and ServiceCode.RED.
        assertEquals(listOf(AscHandler.Reset(LOGIN, "SMS", "RED")), backend.asc.resets)
    }

    @Test
    fun anUnknownLoginHasNoResetMedia() {
        val media = await(accounts.getAccountResult(backend.accountType, "nobody@red.fr"))
        // 8: unknown login
        assertEquals(8, media.resultType)
        // Listing the media of an unknown login must not record any reset.
        assertTrue(backend.asc.resets.isEmpty())
    }

    @Test
    fun aNewLoginIsAddedOnceTheServerAcceptsIt() {
        val refused = await(accounts.createAccount(backend.accountType, LOGIN, "wrong"))
        assertNull(refused.token)
        // A refused creation must leave no login registered for the account type.
        assertTrue(await(accounts.getAccountTypes(backend.accountType)).isEmpty())

        val created = await(accounts.createAccount(backend.accountType, LOGIN, SignInFixture.PASSWORD))
        assertEquals(LOGIN, created.login)
        assertTrue(created.token != null)
        assertEquals(listOf(LOGIN), await(accounts.getAccountTypes(backend.accountType)))
    }

    @Test
    fun tokenEventsReachTheTokenListenersAddedToTheDispatcher() {
        // The dispatcher is built on its own, outside the SDK: onSuccess called on it must reach
        // the listener added just before.
        val tokens = mutableListOf<String?>()
        val dispatcher = AccountListenerDispatcher()
        dispatcher.addTokenListener(object : TokenService.TokenListener {
            override fun onSuccess(login: String, token: String?) { tokens.add(token) }
            override fun onCancel(login: String) {}
            override fun onError(login: String, exception: Exception) {}
        })
        dispatcher.onSuccess(LOGIN, "token-1")
        assertEquals(listOf("token-1"), tokens)
    }

    /** Waits for the value the SDK posts from its network executor. */
    private fun <T> await(data: LiveData<T>): T {
        // Polls for up to ten seconds. Each pass runs whatever is queued on the Robolectric main
        // looper, where posted LiveData values are delivered, then sleeps 20 ms so the network
        // thread can make progress.
        val deadline = System.currentTimeMillis() + 10_000
        while (data.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If no value arrived by the deadline, the test fails with this message instead of handing
        // null to the assertions.
        return checkNotNull(data.value) { "no value posted" }
    }
}
