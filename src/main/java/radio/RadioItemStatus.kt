/*
 * Names the five display states a single radio item can be in.
 */
package radio

internal enum class RadioItemStatus {
    Default, Selected, Loading, Playing, Error
}
