/*
 * Suspending, worker-thread contract that loads a session's privacy text, which may be null.
 */
package privacy

import androidx.annotation.WorkerThread
import privacy.model.PrivacySession

interface PrivacyTextSource {

    @WorkerThread
    suspend fun loadPrivacyText(privacySession: PrivacySession): String?
}
