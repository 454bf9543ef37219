/*
 * Turns a recording quota into display text by picking the localized template for its quota unit
 * and formatting the capacities as hours and minutes, as gigabytes, or as a bare ratio.
 */
package app.extension

import android.content.Context
import app.glide.StringResources
import recording.RecordQuota

private fun formatBytesAsGigabytes(capacityInBytes: Long): String {

    // Uses binary units, so 1073741824 bytes gives "1.00"; the decimal separator follows the
    // default locale.
    val capacityInGigabytes = (capacityInBytes / 1024F / 1024F / 1024F)
    return String.format("%.2f", capacityInGigabytes);
}

private fun formatMinutes(durationInMinutes:Long) : String {

    val hours = durationInMinutes / 60
    val minutes = durationInMinutes % 60

    // 150 minutes gives "2h 30min", 60 gives "1h" and 0 gives "0min"; trim removes only the
    // leading padding that %2d adds.
    if(hours > 0) {

        if(minutes > 0) {

            return String.format("%2dh %2dmin", hours, minutes).trim()
        } else {

            return String.format("%2dh", hours).trim()
        }
    } else {

        return String.format("%2dmin", minutes).trim()
    }
}

fun RecordQuota.formatAvailableQuota(context: Context) : String {

    return when(quotaType) {
        RecordQuota.QuotaUnit.MINUTES -> {

            context.getString(StringResources.AVAILABLE_QUOTA_MINUTES)
                .format(formatMinutes(availableCapacity), formatMinutes(fullCapacity))
        }
        RecordQuota.QuotaUnit.BYTE_SPACE ->  {

            context.getString(StringResources.AVAILABLE_QUOTA_BYTE_SPACE)
                .format(formatBytesAsGigabytes(availableCapacity), formatBytesAsGigabytes(fullCapacity))
        }
        // The ratio template gets only the available capacity, as a plain number.
        RecordQuota.QuotaUnit.RATIO -> {

            context.getString(StringResources.AVAILABLE_QUOTA_RATIO)
                .format(availableCapacity.toString())
        }
    }
}
