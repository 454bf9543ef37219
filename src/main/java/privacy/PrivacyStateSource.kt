/*
 * Privacy consent state contract: observeState gives a LiveData of fetch results and is marked for
 * the UI thread, while load is marked for a worker thread.
 */
package privacy

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import app.resource.FetchResult
import privacy.model.PrivacyConsentConfig

interface PrivacyStateSource {

    @UiThread
    fun observeState(): LiveData<FetchResult<PrivacyConsentConfig>>

    @WorkerThread
    fun load()
}
