/*
 * Builds a Network record from four sources: the operator code, a cached SIM code, the active
 * connection type and, for identified users only, the Wi-Fi SSID. Each optional field is read only
 * when its resource flag, permission or user-type condition allows. Otherwise the field keeps the
 * Network() default. Nothing is read from the connectivity service if it is unavailable.
 */
package app.device2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import app.crypto.NetworkInfoHelper
import app.services.core.ServicesCore.ServicesCallback
import app.services.core.ServicesCore.UserType
import app.services.core.ServicesCoreResources
import com.dalrera.android.services.core.internal.data.Network

/**
 * This collector will collect [Network] information.
 */
class NetworkInfoCollector(
    private val context: Context,
    private val dalreraServicesCoreCallback: ServicesCallback
) {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(NetworkInfoCollector::class.java)
    }

    /**
     * Collect [Network] information.
     *
     * @return a [Network] entity with all information collected.
     */
    @SuppressLint("MissingPermission")
    @WorkerThread
    fun collectNetwork(): Network {

        val network = Network()
        val operator = NetworkInfoHelper.getOperatorCode(context)
        // The code "00000" is stored as an empty name; any other value passes through unchanged.
        network.operatorName = if (operator == "00000") {
            ""
        } else {
            operator
        }

        // The same BOOL_RES_ID flag that enables MAC collection in DeviceInfoCollector suppresses
        // the SIM code here: true yields null.
        network.simCode = if (context.resources.getBoolean(ServicesCoreResources.BOOL_RES_ID)) {
            null
        } else {
            NetworkInfoHelper.getCachedSimCode(context)
        }

        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let {
            // Without ACCESS_NETWORK_STATE the bearer stays unset; with it, the bearer is null
            // when there is no active network.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_NETWORK_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val networkInfo = it.activeNetworkInfo
                network.bearer = networkInfo?.typeName
            }

            // the wifi ssid is only read if the user was identified.
            if (dalreraServicesCoreCallback.getUserType() == UserType.IDENTIFIED &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_WIFI_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Both an IDENTIFIED user and ACCESS_WIFI_STATE are required; failing either
                // leaves ssid at its default.
                network.ssid = NetworkInfoHelper.getWifiSsid(context)
            }
        }

        return network
    }
}
