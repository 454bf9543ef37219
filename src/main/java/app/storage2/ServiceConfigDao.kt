/*
 * Room access to service_config. It reads one service's stored config column as a String, null
 * when no row matches, or deletes every row.
 */
package app.storage2

import androidx.room.Dao
import androidx.room.Query
import app.database.ServiceConfigEntity

@Dao
internal interface ServiceConfigDao : BaseDao<ServiceConfigEntity> {

    @Query("SELECT service_config FROM service_config WHERE service_name = :serviceName")
    suspend fun getServiceConfig(serviceName: String): String?

    @Query("DELETE FROM service_config")
    suspend fun deleteAll()
}
