package app.channel.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A favourite channel, kept by its channel id (the key since version 5 of the live database).
 */
@Entity(tableName = "favorite_channel")
data class FavoriteChannel(
    @ColumnInfo(name = "channel_id") @PrimaryKey val channelId: String
)
