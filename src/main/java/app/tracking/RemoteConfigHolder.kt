/*
 * Keeps the injector config passed in and fetches the FirebaseRemoteConfig singleton lazily, on
 * the first read of remoteConfig.
 */
package app.tracking

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.slf4j.LoggerFactory
import xms.injector.XmsInjectorConfig

class RemoteConfigHolder(private val xmsInjectorConfig: XmsInjectorConfig) {
    companion object {
        private val logger = LoggerFactory.getLogger(RemoteConfigHolder::class.java)
    }

    private val remoteConfig by lazy {
        FirebaseRemoteConfig.getInstance()
    }


}
