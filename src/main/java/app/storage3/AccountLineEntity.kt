/*
 * Room entity for lines tied to a login; type, status and operator have no defaults, so callers
 * must pass them, even as null, while every later column defaults to null.
 */
package app.storage3

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id stays null until Room generates it on insert; login is not a key, so one login may own
 * many lines.
 */
@Entity(tableName = "account_line")
data class AccountLine2(
  @PrimaryKey(autoGenerate = true)
  @ColumnInfo(name = "id")
  val id: Long? = null,
  @ColumnInfo(name = "login")
  val login: String,
  @ColumnInfo(name = "type")
  val type: String?,
  @ColumnInfo(name = "status")
  val status: String?,
  @ColumnInfo(name = "operator")
  val operator: String?,
  @ColumnInfo(name = "infrastructure")
  val infrastructure: String? = null,
  @ColumnInfo(name = "offer_type")
  val offerType: String? = null,
  @ColumnInfo(name = "login_radius")
  val loginRadius: String? = null,
  @ColumnInfo(name = "msisdn")
  val msisdn: String? = null,
  @ColumnInfo(name = "ott_id")
  val ottId: String? = null,
  @ColumnInfo(name = "omt_id")
  val omtId: String? = null,
  @ColumnInfo(name = "nexttv_id")
  val nexttvId: String? = null,
  @ColumnInfo(name = "max_allowed_tv_apps")
  val maxAllowedTvApps: Int? = null
)
