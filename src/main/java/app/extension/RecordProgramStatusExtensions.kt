package app.extension

import app.glide.Drawables
import com.dalrera.android.tv.record.model.RecordProgramStatus

/**
 * Returns a drawable resource id. Any status not listed gives 0, which is not a
 * valid resource id, and the three unavailable statuses share one drawable.
 */
fun RecordProgramStatus.getStatusIcon(): Int {
    return when (status) {
        RecordProgramStatus.Status.PROGRAM_RECORDABLE -> Drawables.programRecordable
        RecordProgramStatus.Status.RECORD_SCHEDULED -> Drawables.recordScheduled
        RecordProgramStatus.Status.RECORD_RECORDING -> Drawables.recordRecording
        RecordProgramStatus.Status.RECORD_TERMINATED -> Drawables.recordTerminated
        RecordProgramStatus.Status.PROGRAM_TERMINATED,
        RecordProgramStatus.Status.CHANNEL_NOT_RECORDABLE,
        RecordProgramStatus.Status.CHANNEL_WITH_NO_ACCESS -> Drawables.programUnavailable
        else -> 0
    }
}
