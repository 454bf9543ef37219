/*
 * Fans out token and account callbacks to any number of registered listeners. The dispatcher is
 * itself both listener types, so one instance can be registered with both the token and the
 * account services. Listeners are held through SoftReference, so registering one does not keep it
 * alive, and a reference whose target has been collected stays in the list and is skipped on every
 * dispatch. Each callback copies its list under the list's lock and then calls the listeners
 * outside that lock, so a listener can register another listener during a callback without
 * breaking the loop.
 */
package app.account

import auth.account.AccountManager2
import auth.account.TokenService

import androidx.annotation.RestrictTo

import java.lang.ref.SoftReference

import org.slf4j.LoggerFactory

@RestrictTo(RestrictTo.Scope.LIBRARY)
class AccountListenerDispatcher : TokenService.TokenListener, AccountManager2.AccountListener {
    companion object {
        private val logger = LoggerFactory.getLogger(AccountListenerDispatcher::class.java)
    }

    /**
     * Each list is its own lock: adds and snapshots synchronize on the list itself, never on the
     * dispatcher.
     */
    private val accountListeners = mutableListOf<SoftReference<AccountManager2.AccountListener>>()
    private val tokenListeners = mutableListOf<SoftReference<TokenService.TokenListener>>()

    override fun onError(login: String, exception: Exception) {
        // toList() takes the snapshot inside synchronized, and the loop runs on that copy after
        // the lock is released. Any Throwable a listener throws is caught and dropped, so the
        // listeners after it still get the call.
        for (tokenListenerRef in synchronized(tokenListeners) { tokenListeners.toList() }) {
            val tokenListener = tokenListenerRef.get()
            if (tokenListener != null) {
                try {
                    tokenListener.onError(login, exception)
                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun onCancel(login: String) {
        for (tokenListenerRef in synchronized(tokenListeners) { tokenListeners.toList() }) {
            val tokenListener = tokenListenerRef.get()
            if (tokenListener != null) {
                try {
                    tokenListener.onCancel(login)
                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun onAccountUpdated(accountType: String, login: String?) {
        for (accountListenerRef in synchronized(accountListeners) { accountListeners.toList() }) {
            val accountListener = accountListenerRef.get()
            if (accountListener != null) {
                try {
                    accountListener.onAccountUpdated(accountType, login)
                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun onSuccess(login: String, token: String?) {
        for (tokenListenerRef in synchronized(tokenListeners) { tokenListeners.toList() }) {
            val tokenListener = tokenListenerRef.get()
            if (tokenListener != null) {
                try {
                    tokenListener.onSuccess(login, token)
                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun onAccountRemoved(accountType: String, login: String?) {
        for (accountListenerRef in synchronized(accountListeners) { accountListeners.toList() }) {
            val accountListener = accountListenerRef.get()
            if (accountListener != null) {
                try {
                    accountListener.onAccountRemoved(accountType, login)
                } catch (e: Throwable) {
                }
            }
        }
    }

    fun addAccountListener(accountListener: AccountManager2.AccountListener) {
        synchronized(accountListeners) {
            var found: Boolean
            val it = accountListeners.iterator()
            while (true) {
                if (it.hasNext()) {
                    // The comparison is by identity, so an equal but distinct listener is still
                    // added. A collected reference returns null from get() and never matches, so
                    // found ends up false unless this exact instance is already present.
                    if (it.next().get() === accountListener) {
                        found = true
                        break
                    }
                } else {
                    found = false
                    break
                }
            }
            if (!found) {
                accountListeners.add(SoftReference(accountListener))
            }
        }
    }

    /**
     * Adds a token listener at most once, comparing instances by identity (===), as
     * [addAccountListener] does.
     */
    fun addTokenListener(tokenListener: TokenService.TokenListener) {
        synchronized(tokenListeners) {
            if (tokenListeners.none { it.get() === tokenListener }) {
                tokenListeners.add(SoftReference(tokenListener))
            }
        }
    }

}
