/*
 * Events an update check can emit: show a remote Status, start a Play in-app update with its info,
 * update type and kpiValue, or do nothing.
 */
package app.update

import com.dalrera.android.services.common.api.data.Status
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType

sealed interface UpdateEvent {
    data class SunRemoteStatus(val status: Status) : UpdateEvent
    data class StartGoogleUpdate(
        val appUpdateInfo: AppUpdateInfo,
        @AppUpdateType val appUpdateType: Int,
        val kpiValue: String
    ) : UpdateEvent
    object NoOp : UpdateEvent
}
