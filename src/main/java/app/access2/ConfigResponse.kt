package app.access2

import com.google.gson.annotations.SerializedName

/**
 * Answer of v1/config.json: the access configuration of each service.
 */
data class ConfigResponse(
    @field:SerializedName("services")
    var services: List<ServiceConfigDto>,
)
