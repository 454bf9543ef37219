package app.spot

import com.google.gson.annotations.SerializedName

/**
 * One menu entry of a structure: its id and its title.
 */
data class ApiCredit(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String
)
