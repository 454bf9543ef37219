/*
 * Keeps an integer DRM error level and moves it in steps limited by the callback's passthrough,
 * forced, supported and active flags. Every change goes through updateErrorLevel, which clamps the
 * requested value, so the resulting level may be higher or lower than the one asked for.
 * recordError saves the current level with a timestamp, and flushErrorHistory reports that saved
 * level and then discards it. Each report is a pair of events sent through the callback's
 * licenseRequestFactory, giving the level transition and the minutes spent at the old level.
 */
package app.bitrate

import com.dalrera.android.services.common.api.data.Event
import app.network.cookie.DrmFactoryCallback
import org.slf4j.LoggerFactory
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class DrmRetryCounter(private val drmFactoryCallback: DrmFactoryCallback) {

    private var errorLevel: Int = 0
        get set

    private var lastError: ErrorHistory? = null
        get set

    private var reconfigured: Boolean = false
        set

    fun isReconfigured(): Boolean = reconfigured

    fun setReconfigured(reconfigured: Boolean) {
        this.reconfigured = reconfigured
    }

    fun reset() {
        reconfigured = false
        updateErrorLevel(0)
    }

    /**
     * Reports the saved level with the current level as the new value, for example "3 -> 6", then
     * replaces it. At level 0 the saved level is replaced without a report.
     */
    fun recordError() {
        lastError?.let {
            if (errorLevel > 0) {
                reportErrorLevelChange(it, errorLevel.toString())
            }
        }
        lastError = ErrorHistory(
            errorLevel,
            System.currentTimeMillis()
        )
    }

    fun incrementErrorLevel() {
        updateErrorLevel(errorLevel + 1)
    }

    /**
     * When active, levels 1–2 go to 3, levels 4–5 go to 6, and any other level goes to 9. When
     * inactive, the request is always for 9, which the clamp lowers to 3 unless passthrough or
     * forcing is set.
     */
    fun escalateErrorLevel() {
        if (drmFactoryCallback.active) {
            when (errorLevel) {
                in 1..2 -> raiseToLevelThree()
                in 4..5 -> raiseToLevelSix()
                else -> raiseToLevelNine()
            }
        } else {
            raiseToLevelNine()
        }
    }

    fun raiseToLevelThree() {
        if (errorLevel < 3) {
            updateErrorLevel(3)
        }
    }

    fun raiseToLevelSix() {
        // Leaves levels 6 to 9 unchanged and moves any other level, including one above 9, to 6.
        if (errorLevel !in 6..9) {
            updateErrorLevel(6)
        }
    }

    fun raiseToLevelNine() {
        updateErrorLevel(9)
    }

    fun isInRetryRange(): Boolean = errorLevel in 3..5

    fun isLevelThreeOrSix(): Boolean = errorLevel == 3 || errorLevel == 6

    fun isLevelSixOrMore(): Boolean = errorLevel >= 6

    /**
     * When inactive, the limit is the clamped value of 0 plus 3. With no flags set this is 0 + 3 =
     * 3; with passthrough it is 6 + 3 = 9.
     */
    fun hasExceededLimit(): Boolean {
        return if (drmFactoryCallback.active) {
            errorLevel >= 9
        } else {
            val threshold = clampStartLevel(0, drmFactoryCallback) + 3
            errorLevel >= threshold
        }
    }

    private fun updateErrorLevel(newLevel: Int) {
        errorLevel = clampStartLevel(newLevel, drmFactoryCallback)
    }

    fun flushErrorHistory() {
        lastError?.let {
            reportErrorLevelChange(it, "error")
        }
        lastError = null
    }

    private fun reportErrorLevelChange(errorHistory: ErrorHistory, valueCode: String) {
        drmFactoryCallback.licenseRequestFactory.onEvent(
            Event.builder()
                .setType("acme-player")
                .setKey("error_level")
                .setValue("${errorHistory.getErrorLevel()} -> $valueCode")
                .setTriggerRealtimeTagsUpload(true)
                .build()
        )
        drmFactoryCallback.licenseRequestFactory.onEvent(
            Event.builder()
                .setType("acme-player")
                .setKey("error_level_duration_mn")
                .setValue("${errorHistory.getErrorLevel()}:${errorHistory.getElapsedMinutes()}")
                .setTriggerRealtimeTagsUpload(true)
                .build()
        )
    }

    override fun toString(): String {
        return String.format(Locale.getDefault(), "${DrmRetryCounter::class.java.name} (count=$errorLevel)")
    }

    data class ErrorHistory(
        private val errorLevel: Int,
        private val timestamp: Long
    ) {
        fun getErrorLevel(): Int = errorLevel

        /**
         * Returns whole minutes since the level was saved. Values above ten, and negative
         * differences, both give ">10".
         */
        fun getElapsedMinutes(): String {
            val minutes = ((System.currentTimeMillis() - timestamp) / 1_000 / 60)
            return if (minutes in 0..10) minutes.toString() else ">10"
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(DrmRetryCounter::class.java)

        // Adjusts a level to what the DRM setup of the callback can still try
        private fun clampStartLevel(startValue: Int, drmFactoryCallback: DrmFactoryCallback): Int {
            // Examples: passthrough raises 2 to 6. When forced, 1 rises to 3 if supported and to 6
            // if not. When inactive, 8 drops to 3. When active but unsupported, 4 moves to 6 while
            // 2 and 8 stay as they are.
            if (drmFactoryCallback.passthrough) {
                return max(startValue, 6)
            }
            return if (drmFactoryCallback.isForcedEnabled()) {
                val startLevel = max(startValue, 3)
                if (drmFactoryCallback.supported) {
                    startLevel
                } else {
                    max(startLevel, 6)
                }
            } else {
                if (!drmFactoryCallback.active) {
                    min(startValue, 3)
                } else {
                    if (!drmFactoryCallback.supported && startValue in 3..5) {
                        max(startValue, 6)
                    } else {
                        startValue
                    }
                }
            }
        }
    }
}
