package app.model

import androidx.annotation.RestrictTo
import java.io.Serializable
import org.json.JSONObject

/**
 * Immutable payload holding identity, order, idAsc, line and custom values.
 */
class TrackingData private constructor(
    /** Identity value. */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY) val identity: String?,
    /** Order value. */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY) val order: String?,
    /** idAsc value. */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY) val idAsc: String?,
    /** Line value. */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY) val line: String?,
    /** Custom key-value pairs. */
    @get:RestrictTo(RestrictTo.Scope.LIBRARY) val customMap: HashMap<String, String>,
) : Serializable {

  /** Builder object used to easily assemble a [TrackingData]. */
  class Builder {

    /**
     * build() copies this map, so later putCustom calls leave built instances unchanged.
     */
    private var customMap: HashMap<String, String> = HashMap()

    private var identity: String? = null

    private var order: String? = null

    private var idAsc: String? = null

    private var line: String? = null

    // *** PUBLIC METHODS ***

    /** Builds the [TrackingData] with the previously configured values. */
    fun build(): TrackingData = TrackingData(identity, order, idAsc, line, HashMap(customMap))

    /**
     * Adds a custom key-value pair in the structure.
     */
    fun putCustom(customKey: String, customValue: String): Builder {
      // A repeated key overwrites the earlier value.
      customMap[customKey] = customValue
      return this
    }

    fun fromJson(jsonObject: JSONObject): Builder {
      // Missing or empty fields are skipped, so values already set on this builder are kept rather
      // than cleared.
      val identity = jsonObject.optString("identity", "")
      val order = jsonObject.optString("order", "")
      val idAsc = jsonObject.optString("idAsc", "")
      val line = jsonObject.optString("line", "")
      if (identity.isNotEmpty()) {
        setIdentity(identity)
      }
      if (order.isNotEmpty()) {
        setOrder(order)
      }
      if (idAsc.isNotEmpty()) {
        setIdAsc(idAsc)
      }
      if (line.isNotEmpty()) {
        setLine(line)
      }
      // getJSONObject throws if "custom_map" is missing or not an object; the four fields above
      // have already been applied to this builder by then.
      val customMap = jsonObject.getJSONObject("custom_map")
      val it = customMap.keys()
      while (it.hasNext()) {
        val key = it.next()
        // Non-string values are stored in their string form; empty values are skipped like the
        // fields above.
        val value = customMap.optString(key, "")
        if (value.isNotEmpty()) {
          putCustom(key, value)
        }
      }
      return this
    }

    fun getIdAsc(): String? {
      return idAsc
    }

    fun getIdentity(): String? {
      return identity
    }

    /**
     * Returns the builder's own map, not a copy; changes made through it show up in later builds.
     */
    fun getCustomMap(): HashMap<String, String> {
      return customMap
    }

    fun getLine(): String? {
      return line
    }

    fun getOrder(): String? {
      return order
    }

    /**
     * Sets the idAsc value.
     */
    fun setIdAsc(idAscValue: String): Builder {
      this.idAsc = idAscValue
      return this
    }

    /**
     * Sets the identity value.
     */
    fun setIdentity(identityValue: String): Builder {
      identity = identityValue
      return this
    }

    /**
     * Sets the line value.
     */
    fun setLine(lineValue: String): Builder {
      this.line = lineValue
      return this
    }

    /**
     * Sets the order value.
     */
    fun setOrder(orderValue: String): Builder {
      order = orderValue
      return this
    }
  }

  /** Static helper for instantiating a new [Builder]. */
  companion object {

    private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(TrackingData::class.java)

    // *** PUBLIC METHODS ***

    fun newBuilder(): Builder = Builder()
  }

  override fun toString(): String {
    return ""
  }
}
