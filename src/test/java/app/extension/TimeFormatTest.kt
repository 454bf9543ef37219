/*
 * Checks isTomorrow with timestamps one day after and one day before today's noon, both built from
 * a cloned Calendar.
 */
package app.extension

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class TimeFormatTest {

    @Test
    fun aTimeStampOfTomorrowIsTomorrowAndOneOfYesterdayIsNot() {
        // Noon keeps both neighbours well inside their calendar days.
        val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }
        val tomorrow = (noon.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        val yesterday = (noon.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis
        assertTrue(tomorrow.isTomorrow())
        assertFalse(yesterday.isTomorrow())
    }
}
