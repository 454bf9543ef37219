package app.activityhelper

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import logging.AppLoggerFactory

/**
 * Helper de vérification de Google Play Services.
 */
object GooglePlayHelper {
    private val LOG = AppLoggerFactory.forClass(GooglePlayHelper::class.java)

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
