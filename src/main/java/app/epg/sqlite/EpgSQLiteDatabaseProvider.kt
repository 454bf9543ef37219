/*
 * Serves read queries over a broadcasts table in a single SQLite file in the app's files
 * directory, mapping its rows to ProgramEntity objects, and installs new copies of that file. Most
 * public queries build a SQL string with one of the build*Query helpers and pass it to getProgram
 * or getPrograms. Those open or reuse the cached connection through openDatabase and map each row
 * with readProgram. Callers pass times in milliseconds while the table stores seconds, so dates
 * are divided by 1000 on the way in and multiplied by 1000 on the way out. The cached connection
 * is shared state guarded by the mutex, and a query that fails to run deletes the file, so later
 * queries return nothing until createFromFile installs a new one.
 */
package app.epg.sqlite

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.analytics.EventLogger
import app.channel.model.ProgramEntity
import app.repository3.SessionRepository
import app.resources.R
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * The EpgSQLiteDatabaseProvider reads the EPG programs from the local SQLite database
 *
 * Database accesses run on `Dispatchers.IO` and public queries are serialized by a [Mutex]
 */
class EpgSQLiteDatabaseProvider(private val context: Context,
                                private val callback: SessionRepository,
                                private val serviceNamePrefix: String
) {

  companion object {
    private val LOG = LoggerFactory.getLogger(EpgSQLiteDatabaseProvider::class.java)
    /**
     * Keeps the calendar day of dayStamp in the device's default time zone and sets the clock
     * time, zeroing seconds and milliseconds. Calendar is lenient by default, so hour 24 rolls
     * over: 24:00 on a given day yields the same instant as 00:00 of the following day.
     */
    private fun computeTimestamp(dayStamp: Long, hour: Int, minutes: Int): Long {
      val calendar = Calendar.getInstance()
      calendar.timeInMillis = dayStamp
      calendar.set(Calendar.HOUR_OF_DAY, hour)
      calendar.set(Calendar.MINUTE, minutes)
      calendar.set(Calendar.SECOND, 0)
      calendar.set(Calendar.MILLISECOND, 0)
      return calendar.timeInMillis
    }
  }

  /**
   * Connection cached across queries. openDatabase fills or reopens it, and closeAndDeleteDatabase
   * and createFromFile reset it to null; every public path that reaches it does so while holding
   * the mutex.
   */
  private var mDatabase: SQLiteDatabase? = null

  /**
   * Kotlin's Mutex is not reentrant, so private helpers such as getProgram, getPrograms and
   * getPrimeTime1ProgramFallbackInsideMutex never lock it themselves and must run only while a
   * public method holds it. Calling a public method from inside a locked block would suspend
   * forever.
   */
  private val mutex = Mutex()

  /**
   * Opens the EPG database if its file exists
   *
   * @return the opened database, or null if there is no database file or it can't be opened
   */
  private suspend fun openDatabase(): SQLiteDatabase? = withContext(Dispatchers.IO) {
    var database: SQLiteDatabase? = null
    try {
      // When the file is missing no open is attempted and null is returned, so the query methods
      // give empty results.
      if (hasDatabaseFile()) {
        // Reuses the cached connection; a new one is opened only when none exists yet or the
        // cached one has been closed.
        if (mDatabase == null) {
          mDatabase = SQLiteDatabase.openDatabase(buildDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE)
        } else if (mDatabase?.isOpen == false) {
          mDatabase = SQLiteDatabase.openDatabase(buildDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE)
        }
        database = mDatabase
      }
    } catch (e: Exception) {
      // A failure is reported only while the file still exists; without a file, null is returned
      // quietly.
      if (hasDatabaseFile()) {
        EventLogger.logError(callback.getReportObserver(), context.getString(R.string.live_event_error_epg_open), t = e)
      }
    }

    database
  }

  /**
   * Single location of the database file; hasDatabaseFile, openDatabase, closeAndDeleteDatabase
   * and createFromFile all derive it from here.
   */
  private fun buildDatabasePath(): String {
    return "${context.filesDir}${File.separator}epgdb.sqlite"
  }

  /**
   * Used for schema upgrades: any failure of the statement, such as the column already being
   * present, is swallowed so the caller can go on to the next column.
   */
  private fun addColumnIfMissing(db: SQLiteDatabase, sql: String) {
    try {
      db.execSQL(sql)
    } catch (ignored: Exception) {
      // column already exists
    }
  }

  /**
   * Order matters: the connection is closed before the file is removed, and mDatabase is cleared
   * so the next openDatabase opens a fresh connection instead of reusing one to the deleted file.
   * Afterwards queries return empty results until createFromFile installs a new file.
   */
  private fun closeAndDeleteDatabase() {
    if (mDatabase?.isOpen == true) {
      mDatabase?.close()
    }

    val dbFile = File(buildDatabasePath())
    if (dbFile.exists()) {
      dbFile.delete()
    }

    mDatabase = null
  }

  /**
   * Selects up to programCount rows of the channel starting at or after date (seconds), earliest
   * first. selection is inserted verbatim, so it must be a valid column list; the channel id is
   * quoted with sqlEscapeString. A programCount of 0 gives LIMIT 0 and no rows.
   */
  private fun buildNextProgramsQuery(
    selection: String, channelEpgId: String, date: Long, programCount: Int
  ): String {
    val query = StringBuffer()
    query.append("SELECT $selection FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("AND ")
    query.append("StartDate>=$date ")
    query.append("ORDER BY StartDate ")
    query.append("LIMIT $programCount")

    return query.toString()
  }

  /**
   * Programs that ended at or before date, ordered latest first so LIMIT keeps the ones nearest to
   * date; callers wanting air order must reverse or re-sort. Example: programs ending at 18:00,
   * 19:00 and 20:00, date 20:00 and count 2 keep the 20:00 and 19:00 ones.
   */
  private fun buildPreviousProgramsQuery(
    selection: String, channelEpgId: String, date: Long, programCount: Int
  ): String {
    val query = StringBuffer()
    query.append("SELECT $selection FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("AND ")
    query.append("EndDate<=$date ")
    query.append("ORDER BY StartDate DESC ")
    query.append("LIMIT $programCount")

    return query.toString()
  }

  /**
   * Flagged IsPrimeTime1 programs overlapping the window in seconds: StartDate<=endDate AND
   * EndDate>=startDate also matches programs that start before the window and run into it. The 26
   * columns must stay in the order readProgram reads them.
   */
  private fun buildPrimeTime1Query(channelId: String, startDate: Long, endDate: Long): String {
    val query = StringBuffer()
    query.append("SELECT DISTINCT ")
    query.append("BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle, ")
    query.append("IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
    query.append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ")
    query.append("FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelId)} ")
    query.append("AND ")
    query.append("StartDate<=$endDate AND EndDate>=$startDate ")
    query.append("AND ")
    query.append("IsPrimeTime1=1")
    query.append(" ")
    query.append("ORDER BY StartDate ")

    return query.toString()
  }

  /**
   * Matches programs whose start, not whole span, lies in [startDate, endDate] seconds.
   * minDuration is in seconds and ignored when 0 or less; 1800 keeps only programs lasting at
   * least 30 minutes. A null limit returns every match, earliest first.
   */
  private fun buildProgramsQuery(
    channelEpgId: String, startDate: Long, endDate: Long, minDuration: Long, limit: Int?
  ): String {
    val query = StringBuffer()
    query.append("SELECT DISTINCT ")
    query.append("BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle, ")
    query.append("IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
    query.append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ")
    query.append("FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("AND ")
    query.append("StartDate>=$startDate AND StartDate<=$endDate ")
    if (minDuration > 0) {
      query.append("AND ")
      query.append("(EndDate-StartDate)>=$minDuration ")
    }
    query.append("ORDER BY StartDate ")
    if (limit != null) {
      query.append("LIMIT $limit")
    }

    return query.toString()
  }

  /**
   * One query returning, in start order, the program airing at date plus up to programsAfterCount
   * programs starting at or after it and up to programsBeforeCount that ended at or before it. The
   * sets are joined by OR in a single WHERE clause, so a row found by two of them, such as a
   * program starting exactly at date, appears once.
   */
  private fun buildPreviousAndNextQuery(
    channelEpgId: String, date: Long, programsBeforeCount: Int, programsAfterCount: Int
  ): String {
    val query = StringBuilder()
    query.append("SELECT DISTINCT ")
    query.append("BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle, ")
    query.append("IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
    query.append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ")
    query.append("FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("AND ")
    query.append("(")

    // Each neighbour subquery is left out when its count is 0 or less.
    if (programsAfterCount > 0) {
      query.append("BroadcastId IN ")
      query.append("(")
      query.append(buildNextProgramsQuery("BroadcastId", channelEpgId, date, programsAfterCount))
      query.append(") ")
      query.append("OR ")
    }

    // The program in progress at date. This branch is always present, so with both counts 0 the
    // query still returns the current program.
    query.append("BroadcastId = ")
    query.append("(")
    query.append("SELECT BroadcastId FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("AND ")
    query.append("StartDate<=$date ")
    query.append("AND ")
    query.append("EndDate>=$date ")
    query.append(") ")

    if (programsBeforeCount > 0) {
      query.append("OR ")
      query.append("BroadcastId IN ")
      query.append("(")
      query.append(buildPreviousProgramsQuery("BroadcastId", channelEpgId, date, programsBeforeCount))
      query.append(") ")
    }

    // Closes the OR group so the channel filter applies to every branch; the final ORDER BY
    // restores air order, since the previous-programs subquery picks its rows latest first.
    query.append(")")
    query.append("ORDER BY StartDate ")

    return query.toString()
  }

  /**
   * Both ends are inclusive, so at a boundary where one program ends and the next starts, both
   * rows match.
   */
  private fun buildProgramAtDateQuery(channelEpgId: String, date: Long): String {
    val query = StringBuffer()
    query.append("SELECT DISTINCT ")
    query.append("BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle, ")
    query.append("IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
    query.append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ")
    query.append("FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("AND ")
    query.append("StartDate<=$date AND EndDate>=$date ")
    query.append("ORDER BY StartDate ")

    return query.toString()
  }

  /**
   * Every airing sharing plurimediaId on the given channel, both values quoted through
   * sqlEscapeString.
   */
  private fun buildPlurimediaIdQuery(plurimediaId: String, channelEpgId: String): String {
    val query = StringBuffer()
    query.append("SELECT DISTINCT ")
    query.append("BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle, ")
    query.append("IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
    query.append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ")
    query.append("FROM broadcasts WHERE ")
    query.append("PlurimediaId=${DatabaseUtils.sqlEscapeString(plurimediaId)} ")
    query.append("AND ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("ORDER BY StartDate ")

    return query.toString()
  }

  /**
   * Overlap rather than containment: a program from 19:30 to 20:30 is returned for a window of
   * 20:00 to 22:00.
   */
  private fun buildBetweenDatesQuery(channelEpgId: String, startDate: Long, endDate: Long): String {
    val query = StringBuffer()
    query.append("SELECT DISTINCT ")
    query.append("BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle, ")
    query.append("IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
    query.append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre ")
    query.append("FROM broadcasts WHERE ")
    query.append("ChannelId=${DatabaseUtils.sqlEscapeString(channelEpgId)} ")
    query.append("AND ")
    query.append("StartDate<=$endDate AND EndDate>=$startDate ")
    query.append("ORDER BY StartDate ")

    return query.toString()
  }

  /**
   * Runs [query] on the EPG database
   *
   * @return the last [ProgramEntity] read, or null if none
   */
  private suspend fun getProgram(query: String): ProgramEntity? = withContext(Dispatchers.IO) {
    val startTime = System.currentTimeMillis()
    var program: ProgramEntity? = null

    // openDatabase gives null when there is no file or it can't be opened; the result then stays
    // null.
    val db = openDatabase()
    if (db != null) {
      try {
        val cursor = db.rawQuery(query, null)
        try {
          // Every row is read and each non-null one replaces the previous, so with ORDER BY
          // StartDate the latest-starting match wins; rows readProgram can't map are skipped.
          while (cursor.moveToNext()) {
            readProgram(cursor)?.let {
              program = it
            }
          }
        } catch (e: Exception) {
        } finally {
          // A failure while stepping the cursor is swallowed and keeps what was read so far; only
          // a failure of rawQuery itself reaches the outer handler that deletes the database.
          cursor.close()
        }
      } catch (e: Exception) {
        // Invalid request: drop the database and report it
        closeAndDeleteDatabase()
        EventLogger.logError(callback.getReportObserver(), context.getString(R.string.epg_invalid_on_request),
          t = e)
      }

    }

    return@withContext program
  }

  /**
   * Maps one row by column position, so every query must select the 26 columns in exactly the
   * order of the SELECT lists above. Dates are stored in seconds and become milliseconds, e.g.
   * 1700000000 gives 1700000000000. Integer flags are true only when equal to 1. Any exception
   * returns null, and callers skip that row.
   */
  private fun readProgram(cursor: Cursor): ProgramEntity? {
    try {
      val broadcastId = cursor.getString(0)
      val plurimediaId = cursor.getString(1)
      val channelId = cursor.getString(2)
      val startDateMs = cursor.getLong(3) * 1000
      val endDateMs = cursor.getLong(4) * 1000
      val title = cursor.getString(5)
      val category = cursor.getString(6)
      val pictureUrl = cursor.getString(7)
      val pictureWithTitleUrl = cursor.getString(8)
      val isPrimeTime1 = cursor.getInt(9) == 1
      val isLive = cursor.getInt(10) == 1
      val nextBroadcastId = cursor.getString(11)
      val isRestartable = cursor.getInt(12) == 1
      val subTitle = cursor.getString(13)
      val seasonNumber = cursor.getInt(14)
      val episodeNumber = cursor.getInt(15)
      val maturityLevel = cursor.getInt(16)
      val eventName = cursor.getString(17)
      val eventPlace = cursor.getString(18)
      val eventDate = cursor.getString(19)
      val championshipName = cursor.getString(20)
      val championshipRound = cursor.getString(21)
      val isMultiplexable = cursor.getInt(22) == 1
      val optaId = cursor.getString(23)
      val optaSdApiId = cursor.getString(24)
      val genre = cursor.getString(25)

      return ProgramEntity(
        broadcastId,
        plurimediaId,
        channelId,
        startDateMs,
        endDateMs,
        title,
        category,
        pictureUrl,
        pictureWithTitleUrl,
        isPrimeTime1,
        isLive,
        nextBroadcastId,
        isRestartable,
        subTitle,
        seasonNumber,
        episodeNumber,
        maturityLevel,
        eventName,
        eventPlace,
        eventDate,
        championshipName,
        championshipRound,
        isMultiplexable,
        optaId,
        optaSdApiId,
        genre
      )
    } catch (e: Exception) {
    }

    return null
  }

  /**
   * Same open, iterate and error policy as getProgram, but collects every mappable row in query
   * order; empty when there is no database, partial if iteration fails part way.
   */
  private suspend fun getPrograms(query: String): List<ProgramEntity> = withContext(Dispatchers.IO) {
    val programs = ArrayList<ProgramEntity>()

    val startTime = System.currentTimeMillis()
    val db = openDatabase()
    if (db != null) {
      try {
        val cursor = db.rawQuery(query, null)
        try {
          while (cursor.moveToNext()) {
            readProgram(cursor)?.let {
              programs.add(it)
            }
          }
        } catch (e: Exception) {
        } finally {
          cursor.close()
        }
      } catch (e: Exception) {
        // Invalid request: drop the database and report it
        closeAndDeleteDatabase()
        EventLogger.logError(callback.getReportObserver(), context.getString(R.string.epg_invalid_on_request),
          t = e)
      }
    }

    return@withContext programs
  }

  /**
   * Prime time program of [dayDate]: a prime time flagged program between 20:00 and midnight,
   * else a program of at least 30 minutes starting between 20:30 and 21:30, else the program at 21:00
   */
  private suspend fun getPrimeTime1ProgramFallbackInsideMutex(channelEpgId: String, dayDate: Long): ProgramEntity? {
    // Bounds are computed in milliseconds on the calendar day of dayDate and divided by 1000 to
    // match the stored seconds. primeTimeEndDateSec is 21:00 and only the last fallback uses it;
    // 24:00 is midnight at the start of the next day.
    val primeTimeStartDateSec = computeTimestamp(dayDate, 20, 0) / 1000
    val primeTimeEndDateSec = computeTimestamp(dayDate, 21, 0) / 1000
    val primeTimeEndOfDaySec = computeTimestamp(dayDate, 24, 0) / 1000
    // First choice: among flagged programs overlapping 20:00 to midnight, getProgram keeps the
    // last row, the one starting latest.
    var program = getProgram(buildPrimeTime1Query(channelEpgId, primeTimeStartDateSec, primeTimeEndOfDaySec))
    if (program == null) {
      // Second choice: the earliest program starting between 20:30 and 21:30 that lasts at least
      // 1800 seconds, one row only.
      program = getProgram(buildProgramsQuery(
        channelEpgId,
        computeTimestamp(dayDate, 20, 30) / 1000,
        computeTimestamp(dayDate, 21, 30) / 1000,
        1800,
        1))
    }
    if (program == null) {
      // Last choice: whatever airs at exactly 21:00; null if that slot is empty too.
      program = getProgram(buildProgramAtDateQuery(channelEpgId, primeTimeEndDateSec))
    }
    return program
  }

  /**
   * Get a [List] of programs from the EPG database by [channelEpgId]
   */
  suspend fun getProgramsBetweenDates(channelEpgId: String, startDateMs: Long, endDateMs: Long):
    List<ProgramEntity> {
    // A blank id returns without taking the lock or touching the database.
    if (channelEpgId.isBlank()) {
      return emptyList()
    }

    mutex.withLock {
      // Millisecond bounds are truncated to whole seconds, e.g. 1700000000999 becomes 1700000000.
      val query = buildBetweenDatesQuery(channelEpgId, startDateMs / 1000, endDateMs / 1000)
      return getPrograms(query)
    }
  }

  suspend fun getProgramsByPlurimediaIdAndChannelEpgId(plurimediaId: String, channelEpgId: String):
    List<ProgramEntity> {
    // A blank plurimediaId returns an empty list without locking; channelEpgId is passed through
    // as given.
    if (plurimediaId.isBlank()) {
      return emptyList()
    }

    mutex.withLock {
      val query = buildPlurimediaIdQuery(plurimediaId, channelEpgId)
      return getPrograms(query)
    }
  }

  /**
   * Get a [List] of programs from the EPG database by [channelEpgId]
   */
  suspend fun getProgramsWithPreviousAndNext(channelEpgId: String, dateMs: Long,
                                             programsBeforeCount: Int, programsAfterCount: Int
  ):
    List<ProgramEntity> {
    if (channelEpgId.isBlank()) {
      return emptyList()
    }

    mutex.withLock {
      // Counts of 0 or less drop that side of the query, since buildPreviousAndNextQuery adds a
      // subquery only for positive counts.
      val query = buildPreviousAndNextQuery(channelEpgId, dateMs / 1000, programsBeforeCount, programsAfterCount)
      return getPrograms(query)
    }
  }

  /**
   * Replaces the EPG database with the file [newDatabaseFileName], upgrades its schema and checks it
   *
   * @param newDatabaseFileName is the source File path
   *
   * @return true if the new database can be queried
   */
  suspend fun createFromFile(newDatabaseFileName: String): Boolean = withContext(Dispatchers.IO) {
    // Holding the lock for the whole swap keeps the public queries from using the old connection
    // or a half-installed file.
    mutex.withLock {
      // create database
      val dbFile = File(buildDatabasePath())
      // The cached connection is closed and dropped before the old file is deleted, so
      // openDatabase below opens the new file.
      if (mDatabase?.isOpen == true) {
        mDatabase?.close()
      }
      mDatabase = null
      if (dbFile.exists()) {
        dbFile.delete()
      }

      val oldFile = File(newDatabaseFileName)
      // Moves the given file into place; if the move fails no database file exists, openDatabase
      // returns null, error stays true and the method returns false.
      oldFile.renameTo(dbFile)

      // Only a successful test query below clears this.
      var error = true
      val db = openDatabase()
      db?.let {
        // Each ALTER is tried on its own, so a column that already exists does not skip the ones after it.
        try {
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN EventName TEXT")
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN EventPlace TEXT")
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN EventDate TEXT")
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN ChampionshipName TEXT")
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN ChampionshipRound TEXT")
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN IsMultiplexable boolean")
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN OptaId TEXT")
          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN OptaSdApiId TEXT")

          addColumnIfMissing(db, "ALTER TABLE broadcasts ADD COLUMN Genre TEXT")
        } catch (ignored: Exception) {
          // columns already exist
        }

        try {
          var programCount: Int? = null
          // An empty or unreadable count is only logged as an event; it does not fail the install,
          // so a file with no programs is still accepted.
          val cursor = db.rawQuery("SELECT count(*) FROM broadcasts", null)
          try {
            programCount = if (cursor.moveToFirst())
              if (cursor.isNull(0))
                null
              else
                cursor.getInt(0)
            else
              null
          } catch (ignored: Exception) {
          } finally {
            cursor.close()
          }
          if (programCount == null || programCount <= 0) {
            EventLogger.logEventOfType(callback.getReportObserver(),
              "data_${serviceNamePrefix}_epg_version_v1", "no_program")
          }

          // Test the database by querying the first broadcast
          val query = "SELECT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle,"+
                      " IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, "+
                      "MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre FROM broadcasts LIMIT 1"
          // Naming all 26 columns makes SQLite reject the statement if any column readProgram
          // needs is missing, which lands in the catch below; reaching the next line means the
          // file can be queried.
          db.rawQuery(query, null).close()
          error = false
        } catch (e: Exception) {
          EventLogger.logError(callback.getReportObserver(), context.getString(R.string.live_event_error_epg_invalid),
            t = e)
          // An unusable file is reported and removed, leaving no database, so queries return empty
          // until another file is installed.
          closeAndDeleteDatabase()
        }
      }

      return@withLock !error
    }
  }

  /**
   * Close and delete the EPG sqlite DB
   *
   * Thread dispatcher of this method is set to `Dispatchers.io`
   */
  suspend fun deleteDatabase() = withContext(Dispatchers.IO) {
    mutex.withLock {
      // Taking the lock ensures no query is using the connection while it is closed.
      closeAndDeleteDatabase()
    }
  }

  /**
   * Checks only that the file is present, not that it is valid; it does not take the lock.
   */
  fun hasDatabaseFile(): Boolean {
    val file = File(buildDatabasePath())
    return file.exists()
  }

  /**
   * Extract all categories found in the EPG database
   *
   * @return a List<String> of all known categories in the db
   * Thread dispatcher of this method is set to `Dispatchers.io`
   */
  suspend fun getAllCategories(): List<String> = withContext(Dispatchers.IO) {
    // Filled under the lock and returned after it is released; stays empty when there is no
    // database.
    val categories = ArrayList<String>()

    mutex.withLock {

      val db = openDatabase()
      if (db != null) {
        try {
          val query = "select distinct Category from broadcasts"
          val cursor = db.rawQuery(query, null)
          try {
            while (cursor.moveToNext()) {
              val category = cursor.getString(0)
              // Null and empty categories are skipped; DISTINCT already removes duplicates.
              if (!TextUtils.isEmpty(category))
                categories.add(category)
            }
          } catch (e: Exception) {
          } finally {
            cursor.close()
          }
        } catch (e: Exception) {
          // Invalid request: drop the database and report it
          closeAndDeleteDatabase()
          EventLogger.logError(callback.getReportObserver(), context.getString(R.string.epg_invalid_on_request),
            t = e)
        }
      }
    }

    return@withContext categories
  }

  /**
   * Loads the prime time program of the day containing dayDate (milliseconds) with up to
   * programsBeforeCount programs that ended by its start and up to programsAfterCount that start
   * at or after its end.
   */
  suspend fun getPrimeTime1ProgramsWithPreviousAndNext(channelEpgId: String, dayDate: Long,
                                                       programsBeforeCount: Int, programsAfterCount: Int):
    List<ProgramEntity> {
    // Built in air order: earlier programs, the prime time program, then later programs.
    val programs = ArrayList<ProgramEntity>()
    if (channelEpgId.isBlank()) {
      return programs
    }

    mutex.withLock {
      // With no prime time program from any fallback the list stays empty, even if neighbours
      // exist.
      val primeTime1Program = getPrimeTime1ProgramFallbackInsideMutex(channelEpgId, dayDate) ?: return programs
      val previousProgramsQuery = buildPreviousProgramsQuery(
          "BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle," +
              " IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber," +
              " MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre",
          channelEpgId, primeTime1Program.startDate / 1000, programsBeforeCount
      )
      // The previous query returns programs latest first, so reversing puts them in air order.
      // Example: counts 2 and 3 give at most 2 + 1 + 3 = 6 programs.
      programs.addAll(getPrograms(previousProgramsQuery).reversed())
      programs.add(primeTime1Program)

      // The prime time end is converted back from milliseconds to seconds to match the stored
      // dates.
      val nextProgramsQuery = buildNextProgramsQuery(
          "BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, PictureWithTitle," +
              " IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber," +
              " MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, OptaId, OptaSdApiId, Genre",
          channelEpgId, primeTime1Program.endDate / 1000, programsAfterCount
      )
      programs.addAll(getPrograms(nextProgramsQuery))
    }

    return programs
  }

  /**
   * Returns the latest-starting program spanning dateMs, as getProgram keeps the last row of a
   * StartDate ordering; null for a blank id or no match.
   */
  suspend fun getProgramAtDate(channelEpgId: String, dateMs: Long): ProgramEntity? {
    if (channelEpgId.isBlank()) {
      return null
    }

    mutex.withLock {
      val query = buildProgramAtDateQuery(channelEpgId, dateMs / 1000)
      return getProgram(query)
    }
  }
}
