/*
 * Single-method callback that hands a CreateRecordDto to the implementer of onRecordCreate.
 */
package rf

import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto

interface CreateRecordListener {
    fun onRecordCreate(createRecordDto: CreateRecordDto)
}
