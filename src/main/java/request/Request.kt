/*
 * Holds a mutable request description built through chained setters, each of which returns the
 * same instance. The method is fixed to "HEAD".
 */
package request

open class Request(
    val code: String? = null
) {

    val method = "HEAD"
    val parsers = mutableListOf<Parser>()
    val headers = mutableMapOf<String, String>()
    var typeParser: TypeParser? = null
        private set

    fun addParser(parser: Parser): Request {
        // Parsers are kept in insertion order, and duplicates are allowed.
        parsers.add(parser)
        return this
    }

    fun addHeader(key: String, value: String): Request {
        // Adding an existing key overwrites its earlier value.
        headers[key] = value
        return this
    }

    fun setTypeParser(typeParser: TypeParser?): Request {
        this.typeParser = typeParser
        return this
    }

}
