/*
 * Generic Room batch insert that replaces rows whose keys conflict.
 */
package app.continuewatching

import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg entity: T)
}
