/*
 * Room table of last-update times, one row per login and feature through the composite key.
 */
package app.storage3

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "last_update",
    primaryKeys = ["login", "feature"]
)
data class LastUpdate(
  @ColumnInfo(name = "login")
  val login: String,
  @ColumnInfo(name = "feature")
  val feature: String,
  @ColumnInfo(name = "last_update")
  val lastUpdate: Long
)
