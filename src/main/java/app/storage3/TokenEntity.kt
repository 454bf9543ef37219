/*
 * Room entity keeping one token per login, with a Date that Room can store only through a type
 * converter.
 */
package app.storage3

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "token")
data class Token(
  @PrimaryKey
  @ColumnInfo(name = "login")
  val login: String,
  @ColumnInfo(name = "token")
  val token: String,
  @ColumnInfo(name = "last_update")
  val lastUpdateDate: Date
)
