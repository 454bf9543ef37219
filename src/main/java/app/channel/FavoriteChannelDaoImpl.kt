/*
 * Implements the favourite-channel queries on the given RoomDatabase. The three writes share one
 * helper that runs a single statement in a transaction. The three reads share one helper that
 * lists the channel_id column, and they run it once, as a Flow or as LiveData.
 */
package app.channel

import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.channel.model.FavoriteChannel
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Room implementation of [FavoriteChannelDao], as Room's compiler would write it: writes run in a
 * transaction so that observers of favorite_channel are told, reads map the channel_id column.
 */
internal class FavoriteChannelDaoImpl(private val db: RoomDatabase) : FavoriteChannelDao {

    override suspend fun insert(favoriteChannel: FavoriteChannel) {
        write("INSERT OR REPLACE INTO `favorite_channel` (`channel_id`) VALUES (?)", favoriteChannel.channelId)
    }

    override suspend fun delete(favoriteChannel: FavoriteChannel) {
        write("DELETE FROM `favorite_channel` WHERE `channel_id` = ?", favoriteChannel.channelId)
    }

    override suspend fun deleteAll(): Int = write("DELETE FROM favorite_channel", null)

    override suspend fun getFavoriteIds(): List<String> =
        CoroutinesRoom.execute(db, false, Callable { readIds() })

    /**
     * The Flow reruns readIds each time favorite_channel changes.
     */
    override fun observeFavoriteIds(): Flow<List<String>> =
        CoroutinesRoom.createFlow(db, false, arrayOf("favorite_channel"), Callable { readIds() })

    override fun observeFavoriteIdsLiveData(): LiveData<List<String>> =
        db.invalidationTracker.createLiveData(arrayOf("favorite_channel"), false, Callable { readIds() })

    /**
     * Compiles the statement afresh on each call and closes it in the finally. channelId is bound
     * only when given, because deleteAll's statement has no placeholder. Returns the rows changed,
     * for example 0 when deleting a channel that is not a favourite.
     */
    private suspend fun write(sql: String, channelId: String?): Int =
        CoroutinesRoom.execute(db, true, Callable {
            val statement = db.compileStatement(sql)
            if (channelId != null) statement.bindString(1, channelId)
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

    /**
     * The query selects only channel_id, so index 0 is that column. The list is sized to the
     * cursor's row count, and use plus the finally close the cursor and return the pooled query
     * even on failure.
     */
    private fun readIds(): List<String> {
        val query = RoomSQLiteQuery.acquire("SELECT channel_id FROM favorite_channel", 0)
        try {
            db.query(query, null).use { cursor ->
                val ids = ArrayList<String>(cursor.count)
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0))
                }
                return ids
            }
        } finally {
            query.release()
        }
    }
}
