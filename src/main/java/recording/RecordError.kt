/*
 * Sealed ReportableError for recording failures, with isFatal fixed to true for both variants;
 * each variant prints its message text.
 */
package recording

import app.parc.request.ReportableError

sealed class RecordError: ReportableError
{
	/**
	 * Record errors are always fatal
	 * */
	override fun isFatal(): Boolean
		= true

	data class DetailedRecordError(
			private val internalCode: String,
			val userMessage: String,
			private val userCode: String,
			val appExceptionId: String
	) : RecordError() {
		/**
		 * An empty appExceptionId falls back to userMessage; internalCode and userCode never reach
		 * the message.
		 */
		override val message get() = if (appExceptionId.isEmpty()) userMessage else appExceptionId
		override fun toString() = message
	}

	data class MessageRecordError(private val text: String) : RecordError()
	{
		override val message get() = if(text.isEmpty()) "GenericError" else text
		override fun toString() = message
	}
}
