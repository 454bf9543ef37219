/*
 * Computes the grid column count from the maximum width of the enclosing BoxWithConstraints, using
 * ColumnCountHelper for the mapping.
 */
package app.records.screen

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import app.activityhelper.ColumnCountHelper

private class MaxWidthColumnCount(private val scope: BoxWithConstraintsScope) : () -> Int {
    override fun invoke(): Int = ColumnCountHelper.columnCountForDisplay(scope.maxWidth)
}
