/*
 * Stand-in for the EPG CDN (under "<base>cdn/"): mobile/v1/epg/version names the current EPG
 * version and the url of its zip; that url answers a zip holding one SQLite file whose broadcasts
 * table is built from the programmes the stand-in is given (times in seconds, as the app reads
 * them). A new set of programmes is a new version. The SQLite file is written with Android's
 * SQLite, which the Robolectric test class path provides.
 */
package standin

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class EpgHandler(private val workDir: File, private val baseUrl: () -> String) : ServiceHandler {

    /** One broadcast; start and end in seconds. */
    data class Programme(
        val broadcastId: String,
        val channelId: String,
        val start: Long,
        val end: Long,
        val title: String,
        val category: String? = null,
        val picture: String? = null,
        val isPrimeTime1: Boolean = false,
        val plurimediaId: String? = null,
        val subTitle: String? = null,
    )

    @Volatile private var version = 0
    @Volatile private var programmes: List<Programme> = emptyList()
    private val gson = Gson()

    /** How many times the zip was downloaded, for the tests. */
    @Volatile var zipDownloads = 0
        private set

    fun setProgrammes(list: List<Programme>) = apply {
        programmes = list.toList()
        version++
    }

    override fun handle(request: StandInRequest): StandInResponse? {
        if (request.method != "GET") return null
        return when {
            request.path == "/cdn/mobile/v1/epg/version" -> {
                if (version == 0) return StandInResponse.notFound()
                StandInResponse.json(gson.toJson(mapOf(
                    "dbVersion" to "v$version",
                    "url" to "${baseUrl()}cdn/epg/epg-v$version.zip",
                    "urlImage" to "${baseUrl()}cdn/img/"
                )))
            }
            request.path == "/cdn/epg/epg-v$version.zip" -> {
                zipDownloads++
                StandInResponse(200, buildZip(), "application/zip")
            }
            else -> null
        }
    }

    private fun buildZip(): ByteArray {
        workDir.mkdirs()
        val file = File(workDir, "epg-standin-v$version.sqlite")
        file.delete()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        try {
            db.execSQL("CREATE TABLE broadcasts (BroadcastId TEXT, PlurimediaId TEXT, ChannelId TEXT, StartDate INTEGER, EndDate INTEGER, " +
                "Title TEXT, Category TEXT, Picture TEXT, PictureWithTitle TEXT, IsPrimeTime1 INTEGER, IsLive INTEGER, NextBroadcastId TEXT, " +
                "IsRestartable INTEGER, SubTitle TEXT, SeasonNumber INTEGER, EpisodeNumber INTEGER, MoralityLevel INTEGER)")
            for (p in programmes) {
                db.insert("broadcasts", null, ContentValues().apply {
                    put("BroadcastId", p.broadcastId)
                    put("PlurimediaId", p.plurimediaId)
                    put("ChannelId", p.channelId)
                    put("StartDate", p.start)
                    put("EndDate", p.end)
                    put("Title", p.title)
                    put("Category", p.category)
                    put("Picture", p.picture)
                    put("IsPrimeTime1", if (p.isPrimeTime1) 1 else 0)
                    put("IsLive", 0)
                    put("IsRestartable", 0)
                    put("SubTitle", p.subTitle)
                })
            }
        } finally {
            db.close()
        }
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("epg.sqlite"))
            zip.write(file.readBytes())
            zip.closeEntry()
        }
        file.delete()
        return out.toByteArray()
    }
}
