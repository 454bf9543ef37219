/*
 * Implements the Gen8Database DAOs for last updates, stores, search history, continue-watching,
 * favourites and spot contents on one shared base class. The base class turns a SQL string, its
 * arguments and a cursor mapper into a suspending read, an observed LiveData or a transactional
 * write. It also adds small cursor helpers. Each DAO class supplies only its SQL, the argument
 * array for an entity, and a function that maps one cursor row back to an entity.
 */
package app.continuewatching

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.data.entity.ContinueWatchingEntity
import app.data.entity.FavoriteEntity
import app.data.entity.LastUpdateEntity
import app.data.entity.SearchHistoryEntity
import app.data.entity.SpotContentsEntity
import app.data.entity.StoreEntity
import data.converters.ImageListConverter
import data.converters.SpotContentsConverter
import data.converters.StoreThemeConverter
import java.util.concurrent.Callable

/**
 * Room access for the Gen8Database tables that have no generated DAO class in the tree: the
 * queries of the DAO interfaces of this package, run the way Room's generated code runs them
 * (suspending calls through CoroutinesRoom, so they join a running withTransaction; observed
 * queries through the invalidation tracker).
 */
internal abstract class Gen8RoomDao(protected val database: RoomDatabase) {

    /**
     * Runs one raw query with positional arguments, passes the cursor to map, and closes the
     * cursor even if map throws; map must copy out what it needs before returning.
     */
    protected fun <T> query(sql: String, args: Array<Any?>, map: (Cursor) -> T): T {
        val cursor = database.query(SimpleSQLiteQuery(sql, args))
        try {
            return map(cursor)
        } finally {
            cursor.close()
        }
    }

    /**
     * false runs the read outside a write transaction; the varargs are spread into the array that
     * the query binds by position.
     */
    protected suspend fun <T> read(sql: String, vararg args: Any?, map: (Cursor) -> T): T =
        CoroutinesRoom.execute(database, false, Callable { query(sql, arrayOf(*args), map) })

    /**
     * The LiveData reruns the query whenever table is invalidated. Only that one table is watched,
     * so a query that reads other tables would not refresh when they change.
     */
    protected fun <T> observe(table: String, sql: String, vararg args: Any?, map: (Cursor) -> T): LiveData<T> =
        database.invalidationTracker.createLiveData(arrayOf(table), false, Callable { query(sql, arrayOf(*args), map) })

    /** Runs one statement per argument list in one transaction; returns the changed row count. */
    protected suspend fun write(sql: String, rows: List<Array<Any?>>, insert: Boolean = false): Long =
        CoroutinesRoom.execute(database, true, Callable {
            // One statement is compiled for all rows; for each row, the previous bindings are
            // cleared and then the row's own array is bound.
            val statement = database.compileStatement(sql)
            database.beginTransaction()
            try {
                var count = 0L
                rows.forEach { args ->
                    statement.clearBindings()
                    SimpleSQLiteQuery.bind(statement, args)
                    // In update mode, each executeUpdateDelete count is added, so rows removing 2
                    // and 3 give 5. In insert mode, count is overwritten by each executeInsert
                    // result, which is the row id of the last inserted row or -1 on failure. An
                    // empty rows list runs nothing and returns 0, which is why single statements
                    // pass listOf(arrayOf()).
                    count = if (insert) statement.executeInsert() else count + statement.executeUpdateDelete()
                }
                database.setTransactionSuccessful()
                count
            } finally {
                // If any row throws, setTransactionSuccessful is never reached, so every row
                // before it is rolled back; the statement is closed either way.
                database.endTransaction()
                statement.close()
            }
        })

    /**
     * Moves forward from the cursor's current position, so it needs a fresh cursor; the list is
     * sized to the row count.
     */
    protected fun <T> Cursor.list(row: (Cursor) -> T): List<T> {
        val list = ArrayList<T>(count)
        while (moveToNext()) list.add(row(this))
        return list
    }

    protected fun <T> Cursor.first(row: (Cursor) -> T): T? = if (moveToFirst()) row(this) else null

    /**
     * Returns null for a NULL column; callers apply !! where the entity needs a value, and that
     * throws on a NULL.
     */
    protected fun Cursor.string(column: String): String? {
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getString(index)
    }

    protected fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))
}

internal class LastUpdateDaoImpl(database: RoomDatabase) : Gen8RoomDao(database), LastUpdateDao {
    /**
     * feature and version must be non-NULL, or the !! throws.
     */
    private fun entity(c: Cursor) = LastUpdateEntity(c.string("feature")!!, c.string("version")!!, c.long("last_update"))

    /**
     * Each entity becomes one row of arguments in a single transaction, and the returned row id is
     * discarded.
     */
    override suspend fun insertAll(vararg entity: LastUpdateEntity) {
        write("INSERT OR REPLACE INTO `last_update` (`feature`,`version`,`last_update`) VALUES (?,?,?)",
            entity.map { arrayOf<Any?>(it.feature, it.version, it.lastUpdate) }, insert = true)
    }

    override suspend fun findByFeature(feature: String): LastUpdateEntity? =
        read("SELECT * FROM last_update WHERE feature = ?", feature) { it.first(::entity) }

    override suspend fun deleteByFeature(feature: String): Int =
        write("DELETE FROM last_update WHERE feature = ?", listOf(arrayOf<Any?>(feature))).toInt()
}

internal class StoreDaoImpl(database: RoomDatabase) : Gen8RoomDao(database), StoreDao {
    /**
     * The two converters map the images and theme columns to and from JSON, in the same way on
     * write and on read.
     */
    private val images = ImageListConverter()
    private val theme = StoreThemeConverter()

    /**
     * is_adult is stored as an integer, and any non-zero value reads as true.
     */
    private fun entity(c: Cursor) = StoreEntity(
        c.string("id")!!, c.string("name")!!, c.string("type")!!,
        images.fromJson(c.string("images")), theme.fromJson(c.string("theme")), c.long("is_adult") != 0L
    )

    override suspend fun insertAll(vararg entity: StoreEntity) {
        // isAdult is passed as a Boolean; SimpleSQLiteQuery.bind writes it as 1 or 0, which
        // matches the read above.
        write("INSERT OR REPLACE INTO `store` (`id`,`name`,`type`,`images`,`theme`,`is_adult`) VALUES (?,?,?,?,?,?)",
            entity.map { arrayOf<Any?>(it.id, it.name, it.type, images.toJson(it.images), theme.toJson(it.theme), it.isAdult) },
            insert = true)
    }

    override suspend fun findByIds(storeIds: List<String>): List<StoreEntity> {
        // Builds one placeholder per id: ids a and b give IN (?,?), with a bound first and b
        // second.
        val marks = storeIds.joinToString(",") { "?" }
        return read("SELECT * FROM store WHERE id IN ($marks)", *storeIds.toTypedArray()) { it.list(::entity) }
    }

    override suspend fun findById(storeId: String): StoreEntity? =
        read("SELECT * FROM store WHERE id = ?", storeId) { it.first(::entity) }

    override suspend fun findAll(): List<StoreEntity> = read("SELECT * FROM store") { it.list(::entity) }

    /**
     * The Boolean binds as 1 or 0 here too, so it compares equal to the stored is_adult values.
     */
    override suspend fun deleteByTypeAndAdult(type: String, isAdult: Boolean): Int =
        write("DELETE FROM store WHERE type = ? AND is_adult = ?", listOf(arrayOf<Any?>(type, isAdult))).toInt()

    /**
     * One empty argument array runs the statement once, whereas an empty list would run nothing.
     */
    override suspend fun deleteAll(): Int = write("DELETE FROM store", listOf(arrayOf())).toInt()
}

internal class SearchHistoryDaoImpl(database: RoomDatabase) : Gen8RoomDao(database), SearchHistoryDao {
    private fun entity(c: Cursor) = SearchHistoryEntity(c.string("query")!!, c.long("date"))

    override suspend fun insertAll(vararg entity: SearchHistoryEntity) {
        write("INSERT OR REPLACE INTO `search_history` (`query`,`date`) VALUES (?,?)",
            entity.map { arrayOf<Any?>(it.query, it.date) }, insert = true)
    }

    /**
     * query is quoted because the column name is also an SQLite keyword.
     */
    override suspend fun deleteByQuery(query: String): Int =
        write("DELETE FROM search_history WHERE `query`= ?", listOf(arrayOf<Any?>(query))).toInt()

    override suspend fun deleteAll(): Int = write("DELETE FROM search_history", listOf(arrayOf())).toInt()

    override suspend fun findRecent(count: Int): List<SearchHistoryEntity> =
        read("SELECT * FROM search_history ORDER BY date DESC LIMIT ?", count) { it.list(::entity) }

    /**
     * Keeps the 10 rows with the latest date and deletes the rest: with 12 queries stored, the 2
     * oldest are removed and 2 is returned.
     */
    override suspend fun trimHistory(): Int =
        write("DELETE FROM search_history WHERE `query` NOT IN(SELECT `query` FROM search_history ORDER BY date DESC LIMIT 10)",
            listOf(arrayOf())).toInt()
}

internal class ContinueWatchingDaoImpl(database: RoomDatabase) : Gen8RoomDao(database), ContinueWatchingDao {
    /**
     * productId must be non-NULL or the !! throws; plurimediaId, language and subtitlesLanguage
     * may be NULL.
     */
    private fun entity(c: Cursor) = ContinueWatchingEntity(
        c.long("cwId"), c.string("productId")!!, c.string("plurimediaId"), c.long("duration"),
        c.long("watchingOffset"), c.string("language"), c.string("subtitlesLanguage")
    )

    private val byProduct = "SELECT * FROM continue_watching WHERE productId = ? LIMIT 1"
    private val byPlurimedia = "SELECT * FROM continue_watching WHERE plurimediaId = ? LIMIT 1"
    /**
     * Every lookup stops at the first match. This one matches a row by either id, so if two rows
     * each match one id, which row comes back is left to SQLite.
     */
    private val byEither = "SELECT * FROM continue_watching WHERE productId = ? OR plurimediaId = ? LIMIT 1"

    override fun observeByProductId(productId: String): LiveData<ContinueWatchingEntity?> =
        observe("continue_watching", byProduct, productId) { it.first(::entity) }

    override suspend fun findByProductId(productId: String): ContinueWatchingEntity? =
        read(byProduct, productId) { it.first(::entity) }

    override fun observeByPlurimediaId(plurimediaId: String): LiveData<ContinueWatchingEntity?> =
        observe("continue_watching", byPlurimedia, plurimediaId) { it.first(::entity) }

    override suspend fun findByPlurimediaId(plurimediaId: String): ContinueWatchingEntity? =
        read(byPlurimedia, plurimediaId) { it.first(::entity) }

    override fun observeByProductOrPlurimedia(productId: String, plurimediaId: String): LiveData<ContinueWatchingEntity?> =
        observe("continue_watching", byEither, productId, plurimediaId) { it.first(::entity) }

    override suspend fun findByProductOrPlurimedia(productId: String, plurimediaId: String): ContinueWatchingEntity? =
        read(byEither, productId, plurimediaId) { it.first(::entity) }

    /**
     * nullif(?, 0) stores a cwId of 0 as NULL, the form Room uses for a key left to the database
     * to assign; any other cwId replaces the row that holds it. The result is the row id from
     * executeInsert.
     */
    override suspend fun insert(cwEntity: ContinueWatchingEntity): Long = write(
        "INSERT OR REPLACE INTO `continue_watching` (`cwId`,`productId`,`plurimediaId`,`duration`,`watchingOffset`,`language`,`subtitlesLanguage`) VALUES (nullif(?, 0),?,?,?,?,?,?)",
        listOf(arrayOf<Any?>(cwEntity.cwId, cwEntity.productId, cwEntity.plurimediaId, cwEntity.duration,
            cwEntity.watchingOffset, cwEntity.language, cwEntity.subtitlesLanguage)), insert = true)

    override suspend fun deleteAll() {
        write("DELETE FROM continue_watching", listOf(arrayOf()))
    }
}

internal class FavoriteDaoImpl(database: RoomDatabase) : Gen8RoomDao(database), FavoriteDao {
    /**
     * Only universe must be non-NULL; either id may be missing.
     */
    private fun entity(c: Cursor) =
        FavoriteEntity(c.long("favoriteId"), c.string("productId"), c.string("plurimediaId"), c.string("universe")!!)

    override fun observeByProductId(productId: String): LiveData<FavoriteEntity?> =
        observe("favorite", "SELECT * FROM favorite WHERE productId = ? LIMIT 1", productId) { it.first(::entity) }

    override fun observeByPlurimediaId(plurimediaId: String): LiveData<FavoriteEntity?> =
        observe("favorite", "SELECT * FROM favorite WHERE plurimediaId = ? LIMIT 1", plurimediaId) { it.first(::entity) }

    override fun observeByProductOrPlurimedia(productId: String, plurimediaId: String): LiveData<FavoriteEntity?> =
        observe("favorite", "SELECT * FROM favorite WHERE productId = ? OR plurimediaId = ? LIMIT 1", productId, plurimediaId) {
            it.first(::entity)
        }

    /**
     * As for continue-watching, a favoriteId of 0 is written as NULL, and the new row id is
     * returned.
     */
    override suspend fun insert(favoriteEntity: FavoriteEntity): Long = write(
        "INSERT OR REPLACE INTO `favorite` (`favoriteId`,`productId`,`plurimediaId`,`universe`) VALUES (nullif(?, 0),?,?,?)",
        listOf(arrayOf<Any?>(favoriteEntity.favoriteId, favoriteEntity.productId, favoriteEntity.plurimediaId, favoriteEntity.universe)),
        insert = true)

    override suspend fun deleteAll() {
        write("DELETE FROM favorite", listOf(arrayOf()))
    }
}

internal class SpotDaoImpl(database: RoomDatabase) : Gen8RoomDao(database), SpotDao {
    private val converter = SpotContentsConverter()

    /**
     * spot_contents_ws must not be NULL, or the !! throws before the converter reads it.
     */
    private fun entity(c: Cursor) =
        SpotContentsEntity(c.string("id")!!, converter.fromJson(c.string("spot_contents_ws")!!), c.long("expiration_date"))

    override suspend fun insertAll(vararg entity: SpotContentsEntity) {
        write("INSERT OR REPLACE INTO `spot_contents` (`id`,`spot_contents_ws`,`expiration_date`) VALUES (?,?,?)",
            entity.map { arrayOf<Any?>(it.id, converter.toJson(it.spotContentsIxreVo), it.expirationDate) }, insert = true)
    }

    /**
     * Active means expiring strictly after now, where now must be in the same unit as
     * expiration_date.
     */
    override suspend fun findActiveById(spotId: String, now: Long): SpotContentsEntity? =
        read("SELECT * FROM spot_contents WHERE id = ? AND expiration_date > ?", spotId, now) { it.first(::entity) }

    /**
     * Deletes only rows that expire strictly before now, so a row whose expiration_date equals now
     * is neither active nor deleted.
     */
    override suspend fun deleteExpired(now: Long) {
        write("DELETE FROM spot_contents WHERE expiration_date < ?", listOf(arrayOf<Any?>(now)))
    }

    override suspend fun deleteAll() {
        write("DELETE FROM spot_contents", listOf(arrayOf()))
    }
}
