/*
 * Builds and sends an e-mail error report when an account callback reports an error. onError
 * passes the header source and title to sendReport. sendReport builds the subject from the app
 * label and version, then merges build, network and device values with the source headers into one
 * map. appendExtras writes that map into the body, a report event is sent to the ReportObserver,
 * and EmailIntents sends the e-mail. Only the context is read from SdkConfig, and no state is kept
 * between calls.
 */
package app.core

import dalrera.account.callback.AccountCallback
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.PermissionChecker
import app.account.extensions.getPackageInfoCompat
import app.core.sfr.AppResources
import app.analytics.DeviceInfo
import app.crypto.NetworkInfoHelper
import app.crypto.PrefsException
import app.ui.util.EmailIntents
import com.dalrera.android.services.common.api.data.Event
import config.SdkConfig
import config.api.ReportObserver
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * Sends an error report by e-mail as an [AccountCallback] implementation.
 * This error report contains the following information:
 * - Device info:
 *     - build and network state.
 *     - model.
 *     - version.
 *     - Id.
 *     - sim code.
 * - App info:
 *     - version name.
 * - Error:
 *     - headers of the source if present.
 */
class ErrorReporter internal constructor(private val dalreraApplicationSettings: SdkConfig, private val eventRepository: ReportObserver) : AccountCallback {

    private fun appendExtras(builder: StringBuilder, extras: Map<String, String>?) {
        val context = dalreraApplicationSettings.context
        if (extras != null) {
            for (key in extras.keys) {
                // Each entry is formatted with the key-value resource under Locale.US, in HashMap
                // iteration order, which is not sorted; a null map leaves the builder unchanged.
                builder.append(java.lang.String.format(Locale.US, context.getString(AppResources.version_report_key_value), key, extras[key]))
            }
        }
    }

    /**
     * Gets Build data.
     */
    @SuppressLint("HardwareIds")
    private fun collectBuildInfo(): Map<String, String> {
        val context = dalreraApplicationSettings.context
        val extras = HashMap<String, String>()
        try {
            // If reading the manufacturer fails, only that entry is dropped; the other values are
            // still collected.
            extras["common.build.manufacturer"] = Build.MANUFACTURER
        } catch (ex: Exception) {
            // Can't capture this value ...
        }

        extras["common.build.model"] = Build.MODEL
        extras["common.build.version.release"] = Build.VERSION.RELEASE
        extras["common.build.product"] = Build.PRODUCT
        // The Wi-Fi connection, Ethernet and APN entries need ACCESS_NETWORK_STATE, so these keys
        // are missing from the report when it is not granted.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            extras["common.network.wifi.connected"] = NetworkInfoHelper.isWifiConnected(context).toString()
        }
        extras["common.network.wifi.enabled"] = NetworkInfoHelper.isWifiEnabled(context).toString()
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            extras["common.network.ethernet.enabled"] = NetworkInfoHelper.isEthernetConnected(context).toString()
        }
        extras["common.network.plane_mode"] = NetworkInfoHelper.isAirplaneModeOn(context).toString()
        extras["common.network.roaming"] = NetworkInfoHelper.isNetworkRoaming(context).toString()
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            // The APN comes from the mobile network info; if the manager, the network info or its
            // extra info is null, an empty string is stored.
            extras["common.network.apn"] = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.extraInfo
                    ?: ""
        }
        return extras
    }

    /**
     * Gets device data.
     */
    private fun collectDeviceInfo(): Map<String, String> {
        val context = dalreraApplicationSettings.context
        val extras = HashMap<String, String>()
        // A PrefsException stores a fixed placeholder, so the device id key is always present.
        extras["sun.device.id"] = try {
            DeviceInfo.getDeviceId(context)
        } catch (je: PrefsException) {
            "generic_error_device_id"
        }
        extras["sun.device.name"] = DeviceInfo.getDeviceName()
        extras["sun.device.version"] = Build.VERSION.RELEASE
        extras["sun.sim.code"] = NetworkInfoHelper.getCachedSimCode(context)
        return extras
    }

    /**
     * Send a report e-mail.
     *
     * @param source The error headers
     * @param title   report title used as subject instead of the default one
     * @param launchChooser launch a chooser dialog if true
     */
    private fun sendReport(source: AccountCallback.HeaderSource?, title: String?, launchChooser: Boolean) {
        // prepare
        val context = dalreraApplicationSettings.context

        var versionName = "unknown"
        var versionCode = 0
        val packageInfo: PackageInfo
        try {
            val pm = context.packageManager
            val pn = context.packageName
            packageInfo = pm.getPackageInfoCompat(pn, 0)
            versionName = packageInfo.versionName ?: versionName
            // The label resource id is kept as versionCode and later passed to getString; 0 means
            // there is none. If the package lookup fails, both defaults stay.
            versionCode = packageInfo.applicationInfo?.labelRes ?: versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // should not happen
        }
        // A given title is used as is; otherwise the subject takes the app label (from versionCode
        // when non-zero, else loadLabel) and the version name, which is "unknown" if the lookup
        // failed.
        val emailSubject = title ?: context.getString(AppResources.version_report_subject,
                if (versionCode != 0) context.getString(versionCode) else context.applicationInfo.loadLabel(context.packageManager).toString(),
                versionName)

        val bodySB = StringBuilder()

        // device info
        val extras = HashMap<String, String>()
        // putAll overwrites, so on a duplicate key device values replace build values and source
        // headers replace both.
        extras.putAll(collectBuildInfo())
        extras.putAll(collectDeviceInfo())

        if (source != null) {
            source.getHeaders().let { extras.putAll(it) }
        }

        appendExtras(bodySB, extras)

        // The event is sent before the e-mail intent, so it is recorded even if sending the e-mail
        // then fails.
        eventRepository.onEvent(Event.builder()
                .setType("report")
                .setKey(context.getString(AppResources.version_report_event))
                .build()
        )

        // The body resource takes the report header string and the formatted extras as its two
        // arguments.
        val bodyStr = context.getString(AppResources.version_report_body, context.getString(AppResources.version_report_header), bodySB.toString())

        // Both branches pass the same subject, body, address and chooser title resources; only the
        // EmailIntents method differs.
        if (launchChooser) {
            EmailIntents.sendEmailTo(context, emailSubject, bodyStr, AppResources.version_report_email, AppResources.version_report_chooser_title)
        } else {
            EmailIntents.sendEmail(context, emailSubject, bodyStr, AppResources.version_report_email, AppResources.version_report_chooser_title)
        }
    }

    override fun onError(source: AccountCallback.HeaderSource, title: String?) {
        // Reports raised through the callback always take the chooser path.
        sendReport(source, title, true)
    }

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(ErrorReporter::class.java)
    }

}
