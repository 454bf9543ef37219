/*
 * Room DAO for last_update rows keyed by login and feature. With a null feature, SQL `feature =
 * NULL` never matches, so find returns null and delete returns 0.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Query
import app.storage3.LastUpdate

@Dao
interface LastUpdateDao : InsertDao<LastUpdate> {

    @Query("SELECT * FROM last_update WHERE login = :login AND feature = :feature")
    suspend fun findByLoginAndFeature(login: String, feature: String?): LastUpdate?

    @Query("DELETE FROM last_update WHERE login = :login AND feature = :feature")
    suspend fun deleteByLoginAndFeature(login: String, feature: String?): Int

    @Query("DELETE FROM last_update")
    suspend fun deleteAll(): Int
}
