package config.api

import androidx.annotation.AnyThread
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.RequestReport
import com.dalrera.android.services.common.api.data.Event

/**
 * Basic interface to receive reports about requests on server and events from inside the app.
 */
interface ReportObserver {

    /**
     * Every callback has an empty default body, so implementers override only what they need. Any
     * of them may be called from any thread.
     */
    @AnyThread
    fun onEvent(event: Event) {
    }

    /**
     * Method called to report a failed request result.
     *
     * @param report Report of the failed request
     * @param apiResult The failed request result itself.
     */
    @AnyThread
    fun <T> onReport(report: RequestReport, apiResult: ApiResult<T>?) {
    }

    /**
     * Method called to report a request result.
     *
     * @param report Report of the request
     * @param dataResult The request result itself.
     */
    @AnyThread
    fun <E> onReportResult(report: RequestReport, dataResult: Outcome<Any, ApiResult<E>>) {
    }
}
