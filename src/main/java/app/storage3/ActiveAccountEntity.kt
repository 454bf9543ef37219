/*
 * Room row pairing a login with its account type; login is the primary key, so there is one row
 * per login.
 */
package app.storage3

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "active_account")
data class ActiveAccount(
  @PrimaryKey
  @ColumnInfo(name = "login")
  val login: String,
  @ColumnInfo(name = "account_type")
  val accountType: String
)
