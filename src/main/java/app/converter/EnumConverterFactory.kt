package app.converter

import com.google.gson.annotations.SerializedName
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import org.slf4j.LoggerFactory

/**
 * Retrofit converter factory that serializes enums using @SerializedName annotation.
 *
 * Usage: annotate an enum constant with [@SerializedName("VALUE")] to control how it's sent to the API.
 * Fallback: uses the enum constant's toString() if no annotation present.
 */
class EnumConverterFactory : Converter.Factory() {

    override fun stringConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<Enum<*>, String>? {
        // Returning null for non-enum or parameterized types lets Retrofit try the next registered
        // factory for them.
        if (type !is Class<*> || !type.isEnum) return null
        return Converter<Enum<*>, String> { e -> resolveName(e) }
    }

    companion object {
        private val log = LoggerFactory.getLogger(EnumConverterFactory::class.java)
        private fun resolveName(e: Enum<*>): String =
            try {
                val field = e.javaClass.getField(e.name)
                val ann = field.getAnnotation(SerializedName::class.java)
                ann?.value
            } catch (ex: Exception) {
                null
            } ?: e.toString()
    }
}
