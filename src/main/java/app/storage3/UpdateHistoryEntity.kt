package app.storage3

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room log of updates: inserting with a null id adds a new generated row, so history builds up per
 * login and feature, with status text, an optional version and a millisecond value.
 */
@Entity(tableName = "update_history")
data class UpdateHistory(
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "id")
  val id: Long? = null,
  @ColumnInfo(name = "login")
  val login: String,
  @ColumnInfo(name = "feature")
  val feature: String,
  @ColumnInfo(name = "version")
  val version: String?,
  @ColumnInfo(name = "status")
  val status: String,
  @ColumnInfo(name = "update_ms")
  val updateMs: Long
)
