/*
 * Static accessor for the application repository of the CoreServices singleton; it throws
 * IllegalStateException until Builder.build has run.
 */
package app.core.services

import callback.CdnRepository
import androidx.annotation.AnyThread

object ApplicationRepositoryAccess {

    @AnyThread
    fun getApplicationRepository(): CdnRepository {
        return CoreServices.requireInstance().getApplicationRepository()
    }
}
