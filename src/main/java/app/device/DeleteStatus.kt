/*
 * Lists the three states a device's deletion can be in.
 */
package app.device

enum class DeleteStatus {
    DELETING,
    ERROR,
    SUCCESS,
}
