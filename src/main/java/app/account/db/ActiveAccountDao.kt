/*
 * Room DAO for active_account: findAll reads one nullable row, and deleteAll empties the table.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Query
import app.storage3.ActiveAccount

@Dao
interface ActiveAccountDao : InsertDao<ActiveAccount> {

    @Query("SELECT * FROM active_account")
    suspend fun findAll(): ActiveAccount?

    @Query("DELETE FROM active_account")
    suspend fun deleteAll()
}
