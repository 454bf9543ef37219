/*
 * Runs the last_update queries on the given RoomDatabase. An insert or delete compiles a
 * statement, runs it in a transaction and closes it. Reads go through one helper that maps the
 * first matching row. The alias methods delegate to get and delete, so each query is written only
 * once.
 */
package app.channel

import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.channel.model.LastUpdateEntity
import java.util.concurrent.Callable

/**
 * Room implementation of [LastUpdateDao] for the live database's last_update table, as Room's
 * compiler would write it.
 */
internal class LastUpdateDaoImpl(private val db: RoomDatabase) : LastUpdateDao {

    override suspend fun insert(entity: LastUpdateEntity) {
        // Values are bound before the transaction opens; if executeInsert throws, endTransaction
        // rolls the insert back and the statement is still closed.
        CoroutinesRoom.execute(db, true, Callable {
            val statement = db.compileStatement(
                "INSERT OR REPLACE INTO `last_update` (`feature`,`version`,`last_update`) VALUES (?,?,?)"
            )
            statement.bindString(1, entity.feature)
            statement.bindString(2, entity.version)
            statement.bindLong(3, entity.lastUpdate)
            db.beginTransaction()
            try {
                statement.executeInsert()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                statement.close()
            }
        })
    }

    override suspend fun get(feature: String): LastUpdateEntity? =
        CoroutinesRoom.execute(db, false, Callable { read(feature) })

    override suspend fun getByFeature(feature: String): LastUpdateEntity? = get(feature)

    override suspend fun getLastUpdate(feature: String): LastUpdateEntity? = get(feature)

    /**
     * The LiveData reruns read for this feature whenever last_update changes, whichever feature
     * the change touched.
     */
    override fun observeLastUpdate(feature: String): LiveData<LastUpdateEntity?> =
        db.invalidationTracker.createLiveData(arrayOf("last_update"), false, Callable { read(feature) })

    /**
     * Returns the count from executeUpdateDelete, so 0 means no row had the feature.
     */
    override suspend fun delete(feature: String): Int =
        CoroutinesRoom.execute(db, true, Callable {
            val statement = db.compileStatement("DELETE FROM last_update WHERE feature = ?")
            statement.bindString(1, feature)
            db.beginTransaction()
            try {
                val count = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                count
            } finally {
                db.endTransaction()
                statement.close()
            }
        })

    override suspend fun deleteByFeature(feature: String): Int = delete(feature)

    /**
     * Binds the feature, reads only the first row and returns null when none matches; columns are
     * found by name and throw if missing. The finally releases the pooled query, and use closes
     * the cursor, even if mapping fails.
     */
    private fun read(feature: String): LastUpdateEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM last_update WHERE feature = ?", 1)
        query.bindString(1, feature)
        try {
            db.query(query, null).use { cursor ->
                if (!cursor.moveToFirst()) return null
                return LastUpdateEntity(
                    feature = cursor.getString(cursor.getColumnIndexOrThrow("feature")),
                    version = cursor.getString(cursor.getColumnIndexOrThrow("version")),
                    lastUpdate = cursor.getLong(cursor.getColumnIndexOrThrow("last_update"))
                )
            }
        } finally {
            query.release()
        }
    }
}
