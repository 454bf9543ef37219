package app.core.services

import callback.CdnRepository as ApplicationRepository
import androidx.annotation.AnyThread

object ApplicationRepositoryAccess {

    /**
     * Throws IllegalStateException until CoreServices.Builder.build() has run.
     */
    @AnyThread
    fun getApplicationRepository(): ApplicationRepository {
        return CoreServices.requireInstance().getApplicationRepository()
    }
}
