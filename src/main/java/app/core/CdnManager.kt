/*
 * Keeps the SDK settings, CDN database and CDN repository given to its internal constructor, so
 * only code in this module can build it; it declares no methods.
 */
package app.core

import app.cdn.CdnRepository
import com.dalrera.android.services.core.sfr.database.CdnDatabase
import config.SdkConfig
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * CDN manager holding the CDN database and repository.
 */
class CdnManager internal constructor(private val dalreraApplicationSettings: SdkConfig, private val cdnDatabase: CdnDatabase, private val cdnRepository: CdnRepository) {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(CdnManager::class.java)
    }
}
