package content

/**
 * Queries carry a store id; a submission carries an option name and a channel epg id.
 */
interface SearchListener {
    fun onSearchQuery(storeId: String)
    fun onSearchSubmitted(optionName: String, channelEpgId: String)
    fun onSearchCleared()
}
