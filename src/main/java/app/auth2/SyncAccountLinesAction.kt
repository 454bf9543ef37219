/*
 * Refreshes an account's lines under the service's account mutex, then reads them back from the
 * account line DAO. A store failure is caught inside the lock and returned only after the lock is
 * released.
 */
package app.auth2

import app.account.auth.SubscriptionException
import app.model.Outcome
import app.model.Outcome.Failure
import app.model.Outcome.Success
import com.dalrera.android.tv.authent.model.AccountLine
import kotlinx.coroutines.sync.withLock

internal class SyncAccountLinesAction(private val account: String, private val token: String, private val service: AuthenticationDataServiceImpl) {
    suspend operator fun invoke(): Outcome<List<AccountLine>, SubscriptionException> {
        // FIXME remove tokenError hack
        var tokenError: SubscriptionException? = null
        service.accountMutex.withLock {
            val deferred = service.getDeferredHeimdallUserProfilesAsync(account, token)

            // XXX no error is handled here
            deferred?.await()?.let { result ->
                val storeResult = service.handleHeimdallUserProfilesDataResult(result, account,  token)

                // The failure is recorded rather than thrown, so the lock block ends normally and
                // the failure is returned after release.
                if (storeResult is Failure) {
                    // FIXME do not throw exception to upper scope ... hack for mutex
                    tokenError = storeResult.error
                }
            }
        }

        tokenError?.let { error ->
            return Failure(error)
        }

        val result = mutableListOf<AccountLine>()

        // This read also runs when nothing was fetched (a null deferred or null result), so it
        // returns whatever lines are already stored.
        val accountLines = service.accountLineDao.findByLogin(account)
        result.addAll(accountLines.toAccountLines())

        return Success(result)
    }
}
