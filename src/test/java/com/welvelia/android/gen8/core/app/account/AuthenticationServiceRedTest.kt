/*
 * Builds the authenticator service with Robolectric and checks that binding with the authenticator
 * intent gives a binder. It then calls addAccount directly and reads the activity intent from the
 * returned bundle. A SignInFixture is made for each test and closed after it.
 */
package com.welvelia.android.gen8.core.app.account

import android.accounts.AccountManager
import android.accounts.AccountAuthenticatorResponse
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.SignInFixture

/**
 * The system account authenticator: the service the manifest registers hands out the
 * authenticator, whose "add account" answer is the intent of the authenticator activity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthenticationServiceRedTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = SignInFixture(app)

    /** The account manager's side of the exchange. */
    private val caller = object : android.accounts.IAccountAuthenticatorResponse.Stub() {
        // The test reads the bundle addAccount returns, so these callbacks do nothing.
        override fun onResult(value: Bundle?) {}
        override fun onRequestContinued() {}
        override fun onError(errorCode: Int, errorMessage: String?) {}
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun addAccountAnswersWithTheAuthenticatorActivity() {
        val service = Robolectric.buildService(AuthenticationServiceRed::class.java).create().get()
        assertNotNull(service.onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))

        val answer = service.createAuthenticator().addAccount(
            AccountAuthenticatorResponse(caller), backend.accountType, null, null, Bundle()
        )
        @Suppress("DEPRECATION")
        val intent = answer.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(AuthenticatorActivityRed::class.java.name, intent.component!!.className)
        // The extra key matches the one AuthenticatorActivityRedTest.open puts, so both tests use
        // the same intent shape.
        assertEquals(backend.accountType, intent.getStringExtra("com.welvelia.android.accounts.accountType"))
    }
}
