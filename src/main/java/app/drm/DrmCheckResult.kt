/*
 * Bundles a DRM check's status with optional DRM properties and a not-provisioned exception.
 */
package app.drm

import android.media.NotProvisionedException

data class DrmCheckResult(
    val drmStatus: DrmStatus,
    val drmProperties: DrmProperties? = null,
    val notProvisionedException: NotProvisionedException? = null,
)
