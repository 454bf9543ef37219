package media

import com.dalrera.android.tv.gen8.model.Image

/**
 * Image ratios of the catalogue, as the content and image "format" fields give them.
 */
enum class AspectRatio(val value: String) {
    RATIO_16_9("16/9"),
    RATIO_2_3("2/3"),
    RATIO_1_1("1/1"),
    RATIO_LOGO("logo"),
    RATIO_BANNER("banner");
}

/** The ratio a format text names, null when it names none. */
fun parseAspectRatio(ratio: String?): AspectRatio? =
    AspectRatio.entries.firstOrNull { it.value.equals(ratio, ignoreCase = true) }

@JvmName("parseAspectRatioOf")
fun String?.parseAspectRatio(): AspectRatio? = parseAspectRatio(this)

/**
 * Content types of the catalogue that change how a content is shown.
 */
enum class ContentType(val value: String) {
    CONTINUE_WATCHING("continue_watching"),
    OTHER("");
}

/** The type a content type text names; OTHER for any type shown the plain way. */
fun parseContentType(type: String?): ContentType =
    ContentType.entries.firstOrNull { it != ContentType.OTHER && it.value.equals(type, ignoreCase = true) } ?: ContentType.OTHER

/**
 * Image orientations, each matching the image format text of its ratio.
 */
enum class ImageFormat(val format: String) {
    LANDSCAPE("16/9"),
    PORTRAIT("2/3"),
    SQUARE("1/1"),
    LOGO("logo");
}

/**
 * Picks the image to show: one of the preferred format, else one of the accepted formats in
 * their order; each time one whose title flag matches [withTitle] (any when null) first, then
 * any of that format.
 */
fun List<Image>.selectImage(
    preferredFormat: ImageFormat,
    withTitle: Boolean? = null,
    acceptedFormats: List<ImageFormat> = emptyList()
): Image? {
    for (format in listOf(preferredFormat) + acceptedFormats) {
        val ofFormat = filter { it.format.equals(format.format, ignoreCase = true) }
        (ofFormat.firstOrNull { withTitle == null || it.withTitle == withTitle } ?: ofFormat.firstOrNull())?.let { return it }
    }
    return null
}
