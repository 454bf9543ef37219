package xms.injector

import android.content.Context
import app.advertising.AdvertisingInfoProvider
import app.availability.PlayServicesChecker
import app.tracking.AdvertisingIdProvider
import app.tracking.AnalyticsHolder
import app.tracking.RemoteConfigHolder
import app.tracking.TrackingConstants
import com.dalrera.android.services.platform.impl.gmsImpl.GmsPushDataServiceImpl
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import org.slf4j.LoggerFactory

/**
 * Central injector responsible for providing core platform-dependent services.
 *
 * It provides concrete implementations for:
 * - [XmsPushDataService] (push data service, currently the GMS implementation)
 * - [AdvertisingInfoProvider] (advertising info access)
 *
 * ### Notes
 * - Platform availability and override flags are exposed via [playServicesChecker]
 * - All services are lazily initialized to minimize startup cost
 *
 * @constructor Creates the injector with the provided [context] and [config].
 */
class XmsInjector(
    private val context: Context,
    private val config: XmsInjectorConfig
) {

    companion object {
        private val log = LoggerFactory.getLogger(XmsInjector::class.java)
    }

    // --- CONFIG ---
    val playServicesChecker : PlayServicesChecker by lazy {
        PlayServicesChecker(context, config)
    }

    // --- FLAGS ---
    val devModeEnabled : Boolean by lazy {
        playServicesChecker.overrideEnabled
    }
    val remoteConfigEnabled : Boolean by lazy {
        playServicesChecker.isMissingPlayServicesFor
    }

    // --- Services ---

    val pushDataService : XmsPushDataService by lazy {
        GmsPushDataServiceImpl()
    }

    val analyticsHolder by lazy {
        AnalyticsHolder()
    }

    val trackingConstants by lazy { TrackingConstants() }

    /**
     * Both store and manager are created on first access, so a context or config problem only
     * shows when they are first used.
     */
    val store: AdvertisingInfoProvider by lazy { AdvertisingIdProvider(context) }
    val manager by lazy { RemoteConfigHolder(config) }

    /**
     * The mobile services the push runs on: HMS only when the configuration forces it.
     */
    val mobileServices: MobileServices by lazy {
        MobileServices(config.platformPolicy == XmsInjectorConfig.PlatformPolicy.FORCE_HMS)
    }

    class MobileServices(val isHmsAvailable: Boolean)
}
