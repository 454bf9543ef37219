/*
 * Models the selectable video qualities: either a concrete rendition described by size and
 * bitrate, or the single automatic choice. sortQualities orders a mixed list by bitrate with the
 * automatic entry ranked first. getLabel builds the display text, and the automatic entry can
 * embed the label of the rendition currently playing. Both variants implement Parcelable by hand,
 * so each writer and its matching creator must keep the same field order.
 */
package com.dalrera.android.tv.v2.model.media

import android.os.Parcel
import android.os.Parcelable
import java.math.RoundingMode
import java.text.DecimalFormat

sealed interface VideoPixelQuality : Parcelable {

    companion object {
        /**
         * Returns a new list in ascending bitrate; sortedWith is stable, so entries with equal
         * bitrate keep their input order.
         */
        fun sortQualities(videoPixelQualities: List<VideoPixelQuality>): List<VideoPixelQuality> {
            // QualityAuto is ranked as a bitrate of -1
            val qualityBitrateComparator = { qualityFirst: VideoPixelQuality, qualitySecond: VideoPixelQuality ->
                val qualityFirstValue = when (qualityFirst) {
                    is QualityAuto -> -1
                    is Quality -> qualityFirst.bitrateInBitPerSecond
                }

                val qualitySecondValue = when (qualitySecond) {
                    is QualityAuto -> -1
                    is Quality -> qualitySecond.bitrateInBitPerSecond
                }
                qualityFirstValue - qualitySecondValue
            }
            return videoPixelQualities.sortedWith(qualityBitrateComparator)
        }
    }

    fun getLabel(
        currentVideoPixelQuality: VideoPixelQuality? = null,
        currentVideoFormat: Quality? = null
    ): String

    data class Quality(
        private val id: String?,
        private val width: Int,
        private val height: Int,
        val bitrateInBitPerSecond: Int
    ) : VideoPixelQuality {
        /**
         * Converts bits per second to gigabytes per hour: 5,000,000 bit/s × 3600 / 8e9 = 2.25.
         */
        private val bitrateInGoPerHour = (bitrateInBitPerSecond * 3600F) / (8 * 1E9F)

        override fun getLabel(
            currentVideoPixelQuality: VideoPixelQuality?,
            currentVideoFormat: Quality?
        ): String {
            // Keeps at most two decimals and rounds up, so 2.251 becomes 2.26; a height of 1080
            // with the value above gives "1080p - 2.25 Go/h". Both parameters are ignored here.
            val decimalFormat = DecimalFormat("#.##")
            decimalFormat.roundingMode = RoundingMode.UP
            return "${height}p - ${decimalFormat.format(bitrateInGoPerHour)} Go/h"
        }

        override fun describeContents(): Int = 0

        /**
         * Written as id, width, height, bitrate; createFromParcel reads them back in exactly this
         * order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
            out.writeInt(width)
            out.writeInt(height)
            out.writeInt(bitrateInBitPerSecond)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which the Android Parcelable mechanism
             * looks up by name.
             */
            @JvmField
            val CREATOR = QualityCreator()
        }

        class QualityCreator : Parcelable.Creator<Quality> {
            override fun createFromParcel(parcel: Parcel): Quality {
                return Quality(
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Quality?> {
                return arrayOfNulls(size)
            }
        }
    }

    object QualityAuto : VideoPixelQuality {
        override fun getLabel(
            currentVideoPixelQuality: VideoPixelQuality?,
            currentVideoFormat: Quality?
        ): String {
            // Shows the playing rendition only when auto is the current selection and a format is
            // known, e.g. 3,000,000 bit/s at 720 gives "Auto (720p - 1.35 Go/h)".
            return if (currentVideoPixelQuality is QualityAuto && currentVideoFormat != null) {
                "Auto (${currentVideoFormat.getLabel()})"
            } else {
                "Auto"
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes a placeholder int so the parcel carries one value; the creator reads and
            // discards it.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = QualityAutoCreator()

        class QualityAutoCreator : Parcelable.Creator<QualityAuto> {
            override fun createFromParcel(parcel: Parcel): QualityAuto {
                parcel.readInt()
                // Returns the singleton so equality and is-checks on QualityAuto still hold after
                // unparcelling.
                return QualityAuto
            }

            override fun newArray(size: Int): Array<QualityAuto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
