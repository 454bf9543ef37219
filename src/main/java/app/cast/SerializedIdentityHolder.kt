/*
 * Keeps the latest serialized identity emitted by the repository's observable data. The value
 * stays null until the first emission, and observeForever registers the observer without any
 * lifecycle.
 */
package app.cast

import config.api.IdentityRepository
import org.slf4j.LoggerFactory

class SerializedIdentityHolder(identityRepository: IdentityRepository) {
    var serializedIdentity: String? = null
    init {
        val data = identityRepository.loadSerializedIdentityList()
        data.observeForever { value ->
            serializedIdentity = value
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SerializedIdentityHolder::class.java)
    }
}
