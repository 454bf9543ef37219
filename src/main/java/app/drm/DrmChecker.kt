package app.drm

interface DrmChecker {
    /**
     * @param timeoutInSecond - check timeout in seconds
     * @return DRM status.
     */
    suspend fun checkDrmAvailability(timeoutInSecond: Long = 10, useCache: Boolean = true): DrmCheckResult
}
