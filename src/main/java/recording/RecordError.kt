package recording

import app.parc.request.ReportableError

sealed class RecordError: ReportableError
{
	/**
	 * Record errors are always fatal
	 * */
	override val isFatal: Boolean
		get() = true

	data class DetailedRecordError(
			private val internalCode: String,
			val userMessage: String,
			private val userCode: String,
			val appExceptionId: String
	) : RecordError() {
		/**
		 * A non-empty exception id takes precedence over the user message.
		 */
		override fun getMessage()  = if (appExceptionId.isEmpty()) userMessage else appExceptionId
		override fun toString() = getMessage()
	}

	data class MessageRecordError(private val message: String) : RecordError()
	{
		/**
		 * An empty message falls back to the fixed text "GenericError".
		 */
		override fun getMessage() = if(message.isEmpty()) "GenericError" else message
		override fun toString() = getMessage()
	}
}
