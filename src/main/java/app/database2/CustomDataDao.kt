/*
 * Room query access for CustomData rows filtered by their type.
 */
package app.database2

import androidx.room.Dao
import androidx.room.Query
import com.dalrera.android.services.core.internal.data.db.CustomDataEntity
import com.dalrera.android.services.core.internal.data.db.CustomDataType

@Dao
interface CustomDataDao {

    /**
     * Returns an empty list, not null, when no row has the given type.
     */
    @Query("SELECT *  FROM CustomData WHERE type=:customDataType")
    suspend fun getCustomDataByType(customDataType: CustomDataType): List<CustomDataEntity>

}
