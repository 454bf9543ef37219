/*
 * Limits a Material date picker to dates between two epoch-millisecond bounds, and lets that limit
 * survive parcelling. writeToParcel and the Parcel constructor handle startDate and then endDate
 * in the same order, so CREATOR rebuilds an equal validator.
 */
package com.welvelia.android.gen8.core.app.record

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

class RecordDatePickerValidator : CalendarConstraints.DateValidator {

    private val startDate: Long
    private val endDate: Long

    constructor(startDate: Long, endDate: Long) {
        this.startDate = startDate
        this.endDate = endDate
    }

    constructor(parcel: Parcel) {
        startDate = parcel.readLong()
        endDate = parcel.readLong()
    }

    /**
     * Both bounds are inclusive. If startDate is greater than endDate, the range is empty and
     * every date is rejected.
     */
    override fun isValid(date: Long): Boolean {
        return date in startDate..endDate
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(startDate)
        parcel.writeLong(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecordDatePickerValidator> {
        override fun createFromParcel(parcel: Parcel): RecordDatePickerValidator {
            return RecordDatePickerValidator(parcel)
        }

        override fun newArray(size: Int): Array<RecordDatePickerValidator?> {
            return arrayOfNulls(size)
        }
    }
}
