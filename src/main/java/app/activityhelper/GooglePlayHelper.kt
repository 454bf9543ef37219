package app.activityhelper

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.slf4j.LoggerFactory

/**
 * Helper de vérification de Google Play Services.
 */
object GooglePlayHelper {
    private val LOG = LoggerFactory.getLogger(GooglePlayHelper::class.java)

    /**
     * Vérifie la disponibilité de Google Play Services
     */
    fun isGooglePlayAvailable(context: Context): Boolean {
        // Only SUCCESS counts as available. Any other status, including one that needs an update,
        // returns false.
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}
