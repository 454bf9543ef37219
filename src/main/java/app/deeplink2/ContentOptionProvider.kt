/*
 * Names a content provider, with a logo string that may be null.
 */
package app.deeplink2

data class ContentOptionProvider(
    val providerName: String,
    val providerLogo: String?
)
