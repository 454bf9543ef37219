/*
 * Builds a RecordImage from this string with fixed "16/9" and false arguments.
 */
package recording

import com.dalrera.android.tv.record.model.RecordImage

fun String.toRecordImage() = RecordImage(this, "16/9", false)
