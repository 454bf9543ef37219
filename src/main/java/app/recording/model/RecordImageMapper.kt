/*
 * Converts stored image rows into RecordImage models, and bare urls into image rows.
 */
package app.recording.model

import com.dalrera.android.tv.record.model.RecordImage

internal fun RecordImageEntity.toRecordImage(): RecordImage {
    return RecordImage(
        url,
        format,
        withTitle
    )
}

/**
 * A url alone becomes an image with the fixed format "16/9" and withTitle false.
 */
internal fun String.toRecordImageEntity(): RecordImageEntity {
    return RecordImageEntity(this, "16/9", false)
}
