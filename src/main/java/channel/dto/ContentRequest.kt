package channel.dto

import app.model2.GroupType

/**
 * One content named in a request body: its product id and its universe.
 */
data class ContentRequest(
    val productId: String,
    val universe: GroupType
)
