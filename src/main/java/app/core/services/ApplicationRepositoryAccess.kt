package app.core.services

import app.account.callback.ApplicationRepository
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
