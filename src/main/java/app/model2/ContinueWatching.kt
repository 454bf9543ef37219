/*
 * Records a product's watch offset and duration, plus optional language choices.
 */
package app.model2

data class ContinueWatching(
    val productId: String,
    val plurimediaId: String?,
    val duration: Long,
    val watchingOffset: Long,
    val language: String?,
    val subtitlesLanguage: String?,
)
