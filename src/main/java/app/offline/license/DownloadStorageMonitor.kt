package app.offline.license

import android.net.Uri
import android.os.StatFs
import androidx.annotation.WorkerThread
import androidx.lifecycle.MediatorLiveData
import app.device.space.DeviceSpace
import app.device.space.DeviceSpaceProvider
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.round

/**
 * Monitors device storage utilization.
 * [DownloadStorageMonitor] provide [DeviceSpace] which contains used storage space/total storage space, the usage percentage and storage space consumed by downloaded content.
 *
 * @param mediaDownloaderDataServiceImpl Used to get the root download directory and the size of the downloaded content.
 *
 */
internal class DownloadStorageMonitor(
    private val mediaDownloaderDataServiceImpl: MediaDownloadServiceImpl
) : DeviceSpaceProvider {

    private val storageInfo = MediatorLiveData<DeviceSpace>()
    private var downloadedBytes = AtomicLong(0)
    override fun getDeviceSpace() = storageInfo

    init {
        // Null totals are skipped. StatFs reads the file system, so the refresh runs on the disk
        // IO executor rather than in this callback.
        getDeviceSpace().addSource(mediaDownloaderDataServiceImpl.observeTotalBytes()) {
            it?.let {
                downloadedBytes.set(it)
                mediaDownloaderDataServiceImpl.appExecutors.diskExecutor.execute { updateStorageInfo() }
            }
        }
    }

    @WorkerThread
    internal fun updateStorageInfo(): DeviceSpace {
        val uri = Uri.fromFile(mediaDownloaderDataServiceImpl.downloadDirectory)

        val totalBytes = getTotalBytes(uri)
        val availableBytes = getAvailableBytes(uri)
        // sizes are converted from bytes to Mo
        val totalSpace = (totalBytes / 1_048_576.0).roundTo(1)
        val usedSpace = (getUsedBytes(totalBytes, availableBytes) / 1_048_576.0).roundTo(1)
        val usedSpacePercent = getUsagePercent(totalBytes, availableBytes)
        // downloadedBytes is set from the LiveData callback and read here on the disk thread, so
        // the AtomicLong hands the value across threads.
        val downloadDirectoryUsedSpaceInMo = (downloadedBytes.get() / 1_048_576.0).roundTo(1)

        val info = DeviceSpace(usedSpace, totalSpace, usedSpacePercent, downloadDirectoryUsedSpaceInMo)
        // postValue is used because this method runs on a worker thread.
        getDeviceSpace().postValue(info)
        return info
    }

    /**
     * Returns -1 if StatFs fails, for example when the directory is missing.
     */
    private fun getAvailableBytes(uri: Uri): Long = try {
        StatFs(uri.path).availableBytes
    } catch (e: Exception) {
        -1L
    }

    private fun getTotalBytes(uri: Uri): Long = try {
        StatFs(uri.path).totalBytes
    } catch (e: Exception) {
        -1L
    }

    private fun getUsedBytes(totalSpace: Long, freeSpace: Long) = totalSpace - freeSpace

    private fun getUsagePercent(totalSpace: Long, availableSpace: Long): Int {
        if (totalSpace <= 0) {
            return 0
        }

        // Multiplying before dividing keeps the Long result exact, e.g. total 64_000_000_000 and
        // available 16_000_000_000 give 100 * 48_000_000_000 / 64_000_000_000 = 75. If StatFs
        // fails, total is -1 and the guard above returns 0.
        return (100 * (totalSpace - availableSpace) / totalSpace).toInt()
    }

    /**
     * Rounds this value to the given number of decimals
     */
    private fun Double.roundTo(decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        // With decimals = 1, 1234.56 becomes 12345.6, rounds to 12346.0, then divides back to
        // 1234.6.
        return round(this * multiplier) / multiplier
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(DownloadStorageMonitor::class.java)
    }
}
