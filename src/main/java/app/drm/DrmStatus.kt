/*
 * Names the three outcomes a DRM availability check can report.
 */
package app.drm

enum class DrmStatus {
    OK,
    NOT_SUPPORTED,
    FAILURE,
}
