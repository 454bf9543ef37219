/*
 * Static accessor for the data repository of the CoreServices singleton; it throws
 * IllegalStateException until Builder.build has run.
 */
package app.core.services

import dalrera.account.callback.AccountCallback
import androidx.annotation.AnyThread

object DataRepositoryAccess {

    @AnyThread
    fun getDataRepository(): AccountCallback {
        return CoreServices.requireInstance().getDataRepository()
    }
}
