package app.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The entity used for storing individual service-related configuration data.
 * The service name shall be used as the primary key, whilst the service config
 * shall be a *storeable* representation of all data relevant to the service.
 */
@Entity(tableName = "service_config")
data class ServiceConfigEntity(
        @PrimaryKey @ColumnInfo(name = "service_name") val serviceName: String,
        @ColumnInfo(name = "service_config") val serviceConfig: String
)
