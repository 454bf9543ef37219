/*
 * Room row holding one string value and its origin for each login and key.
 */
package app.storage3

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * With this composite key, a second row with the same login and key collides with the first.
 */
@Entity(
  tableName = "account_data",
  primaryKeys = ["login", "key"]
)
data class AccountData2(
  @ColumnInfo(name = "login")
  val login: String,
  @ColumnInfo(name = "key")
  val key: String,
  @ColumnInfo(name = "value")
  val value: String,
  @ColumnInfo(name = "origin")
  val origin: String
)
