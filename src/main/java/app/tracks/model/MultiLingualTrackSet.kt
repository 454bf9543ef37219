package app.tracks.model

/**
 * Single track dataset used for track select operation
 */
data class MultiLingualTrackSet(
    val audioTrack: MultiLingualTrack?,
    val subtitleTrack: MultiLingualTrack?,
)
