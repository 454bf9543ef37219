/*
 * Registers a lifecycle observer from inside a Compose DisposableEffect and returns an
 * ObserverDisposable. The observer is added when the effect starts and removed when the effect is
 * disposed.
 */
package app.records.screen

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.deeplink2.ScreenAction
import com.dalrera.android.tv.record.model.Record

internal class ResumeObserverEffect(
    private val owner: LifecycleOwner,
    private val vm: RecordsViewModel,
    private val context: Context,
    private val displayedRecords: androidx.compose.runtime.State<List<Record>>,
    private val function: (List<ScreenAction>) -> Unit
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
            // Reload the records and the available actions each time the screen resumes
            val observer = LifecycleEventObserver { _, event ->
                when(event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // updateRecords runs before loadActions, and the non-empty check reads
                        // displayedRecords at that resume, not when this effect was built.
                        vm.updateRecords()
                        loadActions(context, vm, displayedRecords.value.isNotEmpty(), RecordsListCallbackAdapter(function))
                    }
                    else -> {}
                }
            }
            // Adding an observer to a lifecycle that is already resumed delivers ON_RESUME at
            // once, so the reload also runs on first entry.
            owner.lifecycle.addObserver(observer)
            return ObserverDisposable(owner, observer)
    }
}
