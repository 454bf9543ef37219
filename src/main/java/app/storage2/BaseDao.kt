/*
 * Room insert shared by DAOs. Any row with a conflicting key is replaced, and several rows can be
 * passed in one call.
 */
package app.storage2

import androidx.room.Insert
import androidx.room.OnConflictStrategy

internal interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg obj: T)
}
