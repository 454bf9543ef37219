/*
 * Lazily creates one shared FirebaseAnalytics instance from the app context, using double-checked
 * locking on a private lock with a volatile field so every thread sees the same published
 * instance.
 */
package analytics

import app.extensions.Application2
import app.extensions.getAppConfig
import com.google.firebase.analytics.FirebaseAnalytics

fun Application2.getAnalytics(): FirebaseAnalytics {
    if (instance == null) {
        synchronized(lock) {
            if (instance == null) {
                instance = FirebaseAnalytics.getInstance(Application2.getAppConfig().getContext())
            }
        }
    }
    return instance!!
}

private val lock = Any()
@Volatile
private var instance: FirebaseAnalytics? = null
