package app.access2

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Answer of v1/config.json: the access configuration of each service.
 */
data class ConfigResponse(
    @field:ApiName("services")
    var services: List<ServiceConfigDto>,
)
