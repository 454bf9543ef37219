/*
 * Room entity for profiles; the key is id alone, so one login may own many profiles, each with its
 * own adult and active flags and an optional image.
 */
package app.storage3

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "profile")
data class Gen8Profile(
  @PrimaryKey
  @ColumnInfo(name = "id")
  val id: String,
  @ColumnInfo(name = "name")
  val name: String,
  @ColumnInfo(name = "image")
  val image: String?,
  @ColumnInfo(name = "adult")
  val adult: Boolean,
  @ColumnInfo(name = "active")
  val active: Boolean,
  @ColumnInfo(name = "login")
  val login: String
)
