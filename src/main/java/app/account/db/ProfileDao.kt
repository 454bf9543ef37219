/*
 * Room DAO for Gen8Profile rows; it declares its own replacing insert instead of extending
 * InsertDao.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.storage3.Gen8Profile

@Dao
interface ProfileDao {

    /**
     * Only rows with active=1 count; with several, LIMIT 1 takes one in no set order, and none
     * gives null.
     */
    @Query("SELECT * FROM profile WHERE login = :login AND active=1 LIMIT 1")
    suspend fun findByLogin(login: String): Gen8Profile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(profile: Gen8Profile)

    @Query("DELETE FROM profile WHERE login = :login")
    suspend fun deleteByLogin(login: String)

    @Query("DELETE FROM profile")
    suspend fun deleteAll()
}
