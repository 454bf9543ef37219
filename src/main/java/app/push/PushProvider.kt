/*
 * The two push providers: HMS and Firebase.
 */
package app.push

enum class PushProvider {
    HMS,
    FIREBASE
}
