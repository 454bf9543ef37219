/*
 * Builds a Device record for reporting by layering. collectIdentifiers fills only the sensitive
 * ids. collectBaseDevice adds name and manufacturer on top of it. collectDevice then adds build,
 * reboot time, memory, package versions, ad id and storage. Identifiers are filled only when
 * applyPrivacyLevel is false or the callback reports an IDENTIFIED user, and install dates only
 * for IDENTIFIED users. The public methods are marked for worker threads because they read stored
 * ids, system services, package data and filesystem stats.
 */
package app.device2

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import app.crypto.DeviceIds
import app.crypto.PrefsException
import app.event.AdIdRepository
import app.services.core.ServicesCore.ServicesCallback
import app.services.core.ServicesCore.UserType
import app.services.core.ServicesCoreResources
import util.TimeUtils
import com.dalrera.android.services.core.internal.data.Device
import java.net.NetworkInterface
import java.util.Locale
import xms.injector.PackageInfoReader

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class DeviceInfoCollector(
    private val context: Context,
    private val gAdIdRepository: AdIdRepository,
    private val dalreraServicesCoreCallback: ServicesCallback
) {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(DeviceInfoCollector::class.java)

        @SuppressLint("HardwareIds", "MissingPermission")
        @WorkerThread
        private fun fetchDeviceId(context: Context): String? {
            // If both reads throw PrefsException, the id becomes null and falls through to the
            // placeholder below.
            val deviceId = try {
                DeviceIds.getStoredDeviceId(context)
            } catch (e: PrefsException) {
                // retry once before giving up
                try {
                    DeviceIds.getStoredDeviceId(context)
                } catch (e: PrefsException) {
                    null
                }
            }

            // Null and empty ids both map to the fixed placeholder, so this never actually returns
            // null despite its nullable type.
            return if (deviceId.isNullOrEmpty()) {
                "generic_error_device_id"
            } else {
                deviceId
            }
        }

        @WorkerThread
        private fun availableSpaceInMb(statFs: StatFs): Long {
            // Divides by 1,000,000, giving decimal megabytes; e.g. 2,000,000 free blocks of 4096
            // bytes give 8,192,000,000 bytes, which is 8192 MB.
            return statFs.availableBlocksLong * statFs.blockSizeLong / 1000000
        }

        @WorkerThread
        private fun fetchMacAddress(): String? {
            try {
                // A missing interface or a missing hardware address makes the code below throw,
                // and the catch turns that into a null result.
                val macBytes = NetworkInterface.getByName("eth0").hardwareAddress
                val result = StringBuilder()

                for (b in macBytes) {
                    // Masking with 0xFF maps signed bytes to 0..255, and single-digit hex gets a
                    // leading zero, so byte 0x0A is appended as "0A:".
                    val register = Integer.toHexString(b.toInt() and 0xFF)
                        .uppercase(Locale.ROOT)
                    if (register.length < 2) {
                        result.append(0)
                    }
                    result.append(register)
                    result.append(':')
                }

                // Drops the trailing colon; for an empty address this substring throws, and the
                // catch returns null.
                return result.substring(0, result.length - 1)
            } catch (e: Exception) {
                // do nothing
            }

            return null
        }

        @WorkerThread
        private fun fetchRamInMb(context: Context): Long {
            // Reports total device memory in decimal MB, or 0 when the ActivityManager is
            // unavailable.
            return (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)?.let {
                ActivityManager.MemoryInfo().apply {
                    it.getMemoryInfo(this)
                }.totalMem / 1000000
            } ?: 0
        }

        @WorkerThread
        private fun totalSpaceInMb(statFs: StatFs): Long {
            return statFs.blockCountLong * statFs.blockSizeLong / 1000000
        }
    }

    @WorkerThread
    fun collectDevice(applyPrivacyLevel: Boolean): Device {
        val device = collectBaseDevice(applyPrivacyLevel)
        device.device = Build.DEVICE
        device.version = dalreraServicesCoreCallback.getUserId() ?: Build.DISPLAY

        // Boot time is wall clock minus time since boot; e.g. now at 1,000,000 ms with 400,000 ms
        // elapsed gives a reboot at 600,000 ms.
        device.lastReboot = TimeUtils.fromMillis(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        device.ramInMb = fetchRamInMb(context)
        device.playServicesVersion = PackageInfoReader.getVersionName(context, "com.google.android.gms")
        device.hmsVersion = PackageInfoReader.getVersionName(context, "com.huawei.hwid")

        // For non-identified users both install dates keep whatever Device() sets by default.
        if (dalreraServicesCoreCallback.getUserType() == UserType.IDENTIFIED) {
            val gmsiTime = PackageInfoReader.getFirstInstallTime(context, "com.google.android.gms")
            device.playServicesInstallDate = if (gmsiTime != null) TimeUtils.fromMillis(gmsiTime) else null
            val hmsiTime = PackageInfoReader.getFirstInstallTime(context, "com.huawei.hwid")
            device.hmsInstallDate = if (hmsiTime != null) TimeUtils.fromMillis(hmsiTime) else null
        }

        device.adId = gAdIdRepository.adId

        // An IllegalArgumentException from StatFs leaves both space fields unset instead of
        // failing the whole collection.
        try {
            val statFs = StatFs(Environment.getDataDirectory().absolutePath)
            device.totalSpaceInMb = totalSpaceInMb(statFs)
            device.freeSpaceInMb = availableSpaceInMb(statFs)
        } catch (e: IllegalArgumentException) {
        }

        return device
    }

    @WorkerThread
    fun collectIdentifiers(applyPrivacyLevel: Boolean): Device {
        val device = Device()

        // get the sensitive data if the privacy level is not applied
        // or the user is identified
        if (!applyPrivacyLevel || dalreraServicesCoreCallback.getUserType() == UserType.IDENTIFIED) {
            device.id = fetchDeviceId(context)

            // The MAC address additionally needs the BOOL_RES_ID flag to be true.
            if (context.resources.getBoolean(ServicesCoreResources.BOOL_RES_ID)) {
                device.macAddress = fetchMacAddress()
            }
        }

        return device
    }

    @WorkerThread
    fun collectBaseDevice(applyPrivacyLevel: Boolean): Device {
        // Starting from the identifier-only record means the privacy gate of collectIdentifiers
        // also governs this result and collectDevice.
        val device = collectIdentifiers(applyPrivacyLevel)
        device.name = dalreraServicesCoreCallback.getUserName() ?: Build.MODEL
        device.manufacturer = Build.MANUFACTURER

        return device
    }
}
