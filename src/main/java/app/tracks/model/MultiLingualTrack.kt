package app.tracks.model

/**
 * Track including track and language
 *
 * @param technicalName technical name of the track
 * @param readableName user readable name of the track language like "french" or "english"
 * @param index index of the track
 */
data class MultiLingualTrack(
    val technicalName: String,
    val readableName: String,
    val index: Int = -1,
    val groupIndex: String? = null,
    val hasEnhancedDialogIntelligibilityRoleFlag: Boolean = false
) {

    /**
     * Check if the other track is the same than the current track
     */
    fun matches(multiLingualTrack: MultiLingualTrack?): Boolean {
        // A null track never matches.
        multiLingualTrack ?: return false
        // index and groupIndex are ignored, so the same language found at another position still
        // matches.
        return technicalName == multiLingualTrack.technicalName &&
            readableName == multiLingualTrack.readableName &&
            hasEnhancedDialogIntelligibilityRoleFlag == multiLingualTrack.hasEnhancedDialogIntelligibilityRoleFlag
    }
}
