package app.spot

import com.google.gson.annotations.SerializedName as c

/**
 * One menu entry of a structure: its id and its title.
 */
data class ApiCredit(
    @c("id") val id: String,
    @c("title") val title: String
)
