/*
 * Downloads a zipped EPG database into the app's files directory and extracts the database file
 * from it. writeResponseBodyToDiskAndUnzip runs on the IO dispatcher. It streams the response body
 * to epgDb.zip, passes that archive to unzipDatabase and then deletes it. unzipDatabase returns
 * the path of the extracted file. Errors are reported through EventLogger with the EPG unzip error
 * string.
 */
package epg

import app.analytics.EventLogger
import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.slf4j.LoggerFactory
import config.api.ReportObserver
import resources.R

object EpgFileTools {
    private val logger = LoggerFactory.getLogger(EpgFileTools::class.java)

    /**
     * Does nothing when the path does not exist, and the result of the delete is ignored.
     */
    private fun removeFile(path: String) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the output stream is closed here; the
     * caller closes the input.
     */
    private fun writeStreamToFile(stream: InputStream, path: String) {
        BufferedOutputStream(FileOutputStream(path)).use { bufferedOutputStream ->
            val buffer = ByteArray(1024)
            var length: Int
            while (stream.read(buffer).also { length = it } != -1) {
                bufferedOutputStream.write(buffer, 0, length)
            }
        }
    }

    /**
     * Returns the path of the first matching entry that is not a directory, so later matches are
     * never extracted, or "" if no entry qualifies. For example, the entry "epg.sqlite" gives
     * destDirectory/epg.sqlite.
     */
    fun unzipDatabase(zipFilePath: String, destDirectory: String): String {
        val destDir = File(destDirectory)
        if (!destDir.exists()) {
            destDir.mkdir()
        }
        ZipFile(zipFilePath).use { zipFile ->
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                if (entry.name.contains("sqlite")) {
                    val filePath = destDirectory + File.separator + entry.name
                    // skip entries that would land outside the destination directory
                    if (!File(filePath).canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                        continue
                    }
                    val inputStream = zipFile.getInputStream(entry)
                    if (!entry.isDirectory) {
                        inputStream.use { writeStreamToFile(it, filePath) }

                        return filePath
                    } else {
                        // A directory entry whose name contains "sqlite" removes any existing file
                        // at that path, and the scan continues.
                        removeFile(filePath)
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     * Returns null if the body could not be fully written or unzipping threw an IOException, and
     * "" if no entry matched.
     */
    suspend fun writeResponseBodyToDiskAndUnzip(context: Context, body: ResponseBody, eventRepository: ReportObserver): String? {
        return withContext(Dispatchers.IO) {
            var resPath: String? = null
            val fileReferenceTime = System.currentTimeMillis()
            // The inner catch swallows every Exception from the copy loop, so this only fails for
            // exceptions raised before it or for Throwables that are not Exceptions.
            val result = runCatching {
                val futureEpgZipPath = context.filesDir.toString() + File.separator + "epgDb.zip"
                val futureEpgZip = File(futureEpgZipPath)
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                try {
                    val buffer = ByteArray(4096)
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(futureEpgZip)
                    while (true) {
                        val read = inputStream.read(buffer)
                        // Flushing first lets ZipFile, which reopens the archive by path, read
                        // every written byte. The archive is removed even after a caught unzip
                        // IOException.
                        if (read == -1) {
                            outputStream.flush()
                            try {
                                resPath = unzipDatabase(futureEpgZip.path, context.filesDir.path)
                            } catch (e: IOException) {
                                EventLogger.logError(eventRepository, context.getString(R.string.live_event_error_epg_unzip), t = e)
                            }
                            removeFile(futureEpgZipPath)
                            break
                        }
                        outputStream.write(buffer, 0, read)
                    }
                } catch (e: Exception) {
                    // errors while writing the archive are ignored
                } finally {
                    try {
                        inputStream?.close()
                        outputStream?.close()
                    } catch (e: Exception) {
                    }
                }
            }
            if (result.isFailure) {
                EventLogger.logError(eventRepository, context.getString(R.string.live_event_error_epg_unzip), t = result.exceptionOrNull())
            }
            resPath
        }
    }
}
