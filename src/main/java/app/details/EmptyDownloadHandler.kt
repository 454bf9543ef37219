/*
 * Takes an offline license result, success or error alike, and does nothing with it.
 */
package app.details

import com.dalrera.android.tv.v2.model.DataResult
import drm2.LicenseDuration
import drm2.OfflineLicenseException

internal object EmptyDownloadHandler : (DataResult<LicenseDuration, OfflineLicenseException>) -> Unit {
    override fun invoke(
        result: DataResult<LicenseDuration, OfflineLicenseException>
    ) {
    }
}
