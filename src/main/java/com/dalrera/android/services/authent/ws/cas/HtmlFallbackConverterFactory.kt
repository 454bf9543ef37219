package com.dalrera.android.services.authent.ws.cas

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Wraps a converter factory: a response body that is an HTML page rather than the expected JSON
 * fails with [F5Exception]; every other body goes to the wrapped factory.
 */
class HtmlFallbackConverterFactory(private val delegate: Converter.Factory) : Converter.Factory() {

    companion object {
        fun create(delegate: Converter.Factory): HtmlFallbackConverterFactory = HtmlFallbackConverterFactory(delegate)
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val converter = delegate.responseBodyConverter(type, annotations, retrofit) ?: return null
        return Converter<ResponseBody, Any?> { body ->
            if (body.contentType()?.subtype == "html") {
                body.close()
                throw F5Exception("html")
            }
            converter.convert(body)
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? = delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
