/*
 * Class holding only a companion object with a logger for TrackingConstants.
 */
package app.tracking

import org.slf4j.LoggerFactory

class TrackingConstants {
    companion object {
        private val logger = LoggerFactory.getLogger(TrackingConstants::class.java)
    }
}
