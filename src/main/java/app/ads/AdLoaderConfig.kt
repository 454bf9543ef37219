/*
 * Immutable settings choosing the ad URL format, prefetching and IMA UI elements.
 */
package app.ads

class AdLoaderConfig(
    val appId: String,
    val isDirectAdLoader: Boolean = true,
    val maagicVersion: ReplayAdsVersion = ReplayAdsVersion.V1,
    val isDisableDefaultImaUiElements: Boolean = false,
) {
}
