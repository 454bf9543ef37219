/*
 * Pairs an action type, which fixes its title string and icon, with a click callback. Equality and
 * hashing use the type alone, so two actions of the same type with different callbacks compare
 * equal and collide in sets and maps.
 */
package app.deeplink2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.glide.Drawables
import app.glide.StringResources

class ScreenAction(
    val type: ScreenAction.ActionType,
    val onClick: () -> Unit
) {
    /**
     * Each type supplies the string and drawable resources used to draw its action.
     */
    enum class ActionType(
        @StringRes val titleResId: Int,
        @DrawableRes val iconResId: Int
    ) {
        ADD(StringResources.addActionTitle, Drawables.addIcon),
        DELETE(StringResources.deleteActionTitle, Drawables.deleteIcon),
        CANCEL(StringResources.cancelActionTitle, Drawables.cancelIcon)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenAction) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int = type.hashCode()

    override fun toString(): String = "ScreenAction(type=$type, onClick=$onClick)"
}
