/*
 * Lists three endpoint modes; CasAuthConfig defaults to DEFAULT.
 */
package authentication

enum class EndPointMode {
    DEFAULT,
    RBP,
    OTHER
}
