/*
 * Picks an untitled mosaic spot or the rail spots out of a Structure's spots.
 */
package app.extension

import app.model2.RailLayout
import app.model2.Structure
import com.dalrera.android.tv.gen8.model.Spot

/**
 * Counts the spots that are neither ONFY nor POSTER; only when exactly one remains is the first
 * MOSAIC_UNTITLED spot returned, and that can still be null.
 */
fun Structure.findUntitledMosaicSpot() = if (
    spots.filter { it.layout !in listOf(RailLayout.ONFY, RailLayout.POSTER) }.size == 1
) spots.firstOrNull { it.layout == RailLayout.MOSAIC_UNTITLED } else null

/**
 * ONFY spots are kept with the rails, while POSTER and mosaic layouts are dropped.
 */
fun Structure.filterRailSpots(): List<Spot> = spots.filter {
    it.layout in listOf(
        RailLayout.RAIL_16_9,
        RailLayout.RAIL_16_9_EDITO,
        RailLayout.RAIL_16_9_UNTITLED,
        RailLayout.RAIL_TALL_16_9,
        RailLayout.RAIL_2_3,
        RailLayout.RAIL_TALL_2_3,
        RailLayout.RAIL_1_1,
        RailLayout.ONFY,
    )
}

/**
 * The filters above for callers that pass the structure as argument.
 */
object SpotFilters {
    fun findUntitledMosaicSpot(structure: Structure) = structure.findUntitledMosaicSpot()

    fun filterRailSpots(structure: Structure): List<Spot> = structure.filterRailSpots()
}
