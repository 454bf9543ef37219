/*
 * Holds a FirebaseAnalytics instance taken lazily from Firebase.analytics, so it is obtained on
 * first access rather than at construction.
 */
package app.tracking

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import org.slf4j.LoggerFactory

class AnalyticsHolder {
    companion object {
        private val logger = LoggerFactory.getLogger(AnalyticsHolder::class.java)
    }


    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }
}
