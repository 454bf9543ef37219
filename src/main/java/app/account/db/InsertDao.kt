/*
 * Shared DAO insert; a row whose key already exists replaces the stored one.
 */
package app.account.db

import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface InsertDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg obj: T)
}
