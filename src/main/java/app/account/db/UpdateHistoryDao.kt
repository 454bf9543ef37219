/*
 * Room DAO for update_history, offering only the replacing insert and a full clear.
 */
package app.account.db

import androidx.room.Dao
import androidx.room.Query
import app.storage3.UpdateHistory

@Dao
interface UpdateHistoryDao : InsertDao<UpdateHistory> {

    @Query("DELETE FROM update_history")
    suspend fun deleteAll()
}
