/*
 * Chooses an image from a list by screen format and builds its sized URL. Each ScreenFormat is
 * mapped to one preferred ImageFormat and a list of accepted fallback ImageFormats, which are
 * handed to selectImage. A size label is appended only when the URL does not already carry an
 * "?h=" parameter.
 */
package app.extension

import android.content.Context
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.deeplink2.ScreenFormat.FORMAT_16_9
import app.deeplink2.ScreenFormat.FORMAT_1_1
import app.deeplink2.ScreenFormat.FORMAT_2_3
import com.dalrera.android.tv.gen8.model.Image
import media.ImageFormat
import media.selectImage

/**
 * The fallback list defaults per format, and a null withTitle is passed through to selectImage
 * unchanged.
 */
fun List<Image>.findImage(
    displayFormat: ScreenFormat,
    fallbackFormats: List<ScreenFormat> = displayFormat.getFallbackFormats(),
    withTitle: Boolean? = null
): Image? = selectImage(
    preferredFormat = displayFormat.toOrientation(),
    withTitle = withTitle,
    acceptedFormats = fallbackFormats.toOrientations()
)

fun List<Image>.getImageUrl(
    context: Context,
    displayFormat: ScreenFormat,
    imageSize: ImageHeight,
    fallbackFormats: List<ScreenFormat> = displayFormat.getFallbackFormats(),
    withTitle: Boolean? = null
): String? {
    val image = findImage(displayFormat, fallbackFormats, withTitle) ?: return null
    // A URL that already contains "?h=" is returned as is, so the height label is never appended
    // twice.
    return if (image.url.contains("?h=")) image.url
    else image.url + imageSize.getLabel(context)
}

fun ScreenFormat.getFallbackFormats(): List<ScreenFormat> = when(this) {
    FORMAT_16_9 -> listOf(FORMAT_2_3)
    FORMAT_2_3 -> listOf(FORMAT_16_9)
    // The square format lists itself first, so square images stay acceptable before falling back
    // to landscape.
    FORMAT_1_1 -> listOf(FORMAT_1_1, FORMAT_16_9)
}

fun String?.appendImageSize(context: Context, imageSize: ImageHeight): String? = this?.let {
    if (it.contains("?h=")) it else it + imageSize.getLabel(context)
}

fun ScreenFormat.toOrientation() = when(this) {
    FORMAT_16_9 -> ImageFormat.LANDSCAPE
    FORMAT_2_3 -> ImageFormat.PORTRAIT
    FORMAT_1_1 -> ImageFormat.LOGO
}

fun List<ScreenFormat>.toOrientations(): List<ImageFormat> =
    map { it.toOrientationCandidates() }.flatten()

/**
 * FORMAT_1_1 expands to two orientations, so fallbacks [FORMAT_1_1, FORMAT_16_9] become [LOGO,
 * SQUARE, LANDSCAPE].
 */
fun ScreenFormat.toOrientationCandidates() = when(this) {
    FORMAT_16_9 -> listOf(ImageFormat.LANDSCAPE)
    FORMAT_2_3 -> listOf(ImageFormat.PORTRAIT)
    FORMAT_1_1 -> listOf(ImageFormat.LOGO, ImageFormat.SQUARE)
}
