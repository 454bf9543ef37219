/*
 * Base Android service that creates its account authenticator in onCreate through the subclass's
 * createAuthenticator. It returns that authenticator's binder from onBind, dumping the binder to
 * standard output first.
 */
package app.service

import android.accounts.AbstractAccountAuthenticator
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import java.io.FileDescriptor

/**
 * Service that exposes the binder of the [android.accounts.AbstractAccountAuthenticator] created by
 * subclasses.
 */
internal abstract class AuthenticatorService : Service() {

  private var authenticator: AbstractAccountAuthenticator? = null

  // *** PUBLIC METHODS ***

  override fun onBind(intent: Intent): IBinder? {
    // Null if onBind runs before onCreate has set authenticator; in that case nothing is dumped
    // and null is returned.
    val binder: IBinder? = authenticator?.iBinder
    if (binder != null) {
      try {
        binder.dump(FileDescriptor.out, null)
      } catch (e: RemoteException) {
        // Dump failures are ignored
      }
    }
    return binder
  }

  override fun onCreate() {
    authenticator = createAuthenticator()
  }

  override fun onDestroy() {
  }

  abstract fun createAuthenticator(): AbstractAccountAuthenticator

  companion object {
    private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(AuthenticatorService::class.java)
  }
}
