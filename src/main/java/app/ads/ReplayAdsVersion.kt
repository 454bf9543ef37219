/*
 * Selects which replay ad tag URL format buildReplayUrl produces.
 */
package app.ads

enum class ReplayAdsVersion {
    V1, V2
}
