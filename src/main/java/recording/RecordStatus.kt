/*
 * Four record states, each carrying an integer code from 0 to 3.
 */
package recording

enum class RecordStatus(val recordStatusCode: Int) {
    NONE(0),
    SCHEDULED(1),
    RECORDING(2),
    TERMINATED(3);
    companion object
}
