package record

import com.dalrera.android.tv.record.model.RecordProgramStatus

/**
 * Represent the record status for a program
 *
 * @property featureAvailable Is the feature available. True if available
 */
data class Gen8RecordProgramStatus(
    val featureAvailable: Boolean,
    val recordProgramStatus: RecordProgramStatus? = null
)
