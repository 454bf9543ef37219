package app.extension

import com.dalrera.android.tv.gen8.model.Image
import com.dalrera.android.tv.record.model.RecordImage

/**
 * Return the [Image] equivalent of any [RecordImage]
 */
fun List<RecordImage>.toImages() = map { Image(url = it.url, format = it.format,
    withTitle = it.withTitle) }
