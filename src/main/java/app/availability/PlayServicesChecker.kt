/*
 * Reports whether Google Play services is unusable on the device, asking GoogleApiAvailability
 * only once, on first access, and caching the answer per instance.
 */
package app.availability

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import xms.injector.XmsInjectorConfig

open class PlayServicesChecker(
    val context: Context,
    private val xmsConfig: XmsInjectorConfig
) {

    private val playServicesMissing by lazy {
        // Only these three codes count as missing; SUCCESS or an update-required code yields
        // false.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) in listOf(
            ConnectionResult.SERVICE_DISABLED,
            ConnectionResult.SERVICE_MISSING,
            ConnectionResult.SERVICE_INVALID
        )
    }

    val overrideEnabled: Boolean by lazy { false }

    val isMissingPlayServicesFor: Boolean by lazy { playServicesMissing }
}
