package util.core

import java.lang.reflect.Method
import sink.DefaultSink
import sink.Sink

open class ExceptionHelper {

	/**
	 * This is a no-op when the method was not found.
	 */
	open fun addSuppressed(cause: Throwable, exception: Throwable) {
		ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
	}

	open fun createSink(): Sink =
		DefaultSink()

	// Looked up by reflection, as these methods may be missing on the running platform.
	private object ThrowableMethods {

		// The method is matched by name and by its last parameter type; the first match wins.
		val addSuppressedMethod: Method? =
			Throwable::class.java.methods
				.firstOrNull { m ->
					m.name == "addSuppressed"
						&& m.parameterTypes.lastOrNull() == Throwable::class.java
				}

		val getSuppressedMethod: Method? =
			Throwable::class.java.methods
				.firstOrNull { m -> m.name == "getSuppressed" }
	}
}
