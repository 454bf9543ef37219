package app.activityhelper

import epoch.EpochDay
import logging.AppLoggerFactory

/**
 * Objet utilitaire de récupération du jour courant.
 */
object CurrentDay {
    private val LOG = AppLoggerFactory.forClass(CurrentDay::class.java)

    /**
     * Retourne le [EpochDay] courant
     */
    fun today(): EpochDay = EpochDay(System.currentTimeMillis() / 86_400_000L)
}
