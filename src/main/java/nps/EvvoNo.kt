/*
 * Hosts an NPS flow driven by NpsViewModel, where four visibility StateFlows each gate one piece
 * of UI: the Play in-app review, or one of three swappable dialog slots that each get a listener
 * from the view model. A single LaunchedEffect starts two child coroutines, one giving the poll id
 * and callbacks to the view model and the other collecting its UI events. The in-app review runs
 * in two steps. rememberReviewTask requests a ReviewInfo into Compose state, and once that is
 * non-null StartInAppReview launches the flow on the host Activity. The outcome paths call
 * MonitoringProvider with the feature id, tag ratings and report failures as events.
 */
package nps

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.dalrera.android.services.common.api.data.Event
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import app.model.Outcome
import model.Tag
import app.protection.ProtectionStatus
import services.MonitoringProvider
import app.services.core.EventReporterProvider
import tracking.TagManager
import utils.findActivity
import ui.buttons.NpsStrings
import resources.NpsValues
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("EvvoNo")

/**
 * The default slots all pass text, as title, subtitle or subject, so callers can replace any slot
 * and keep the listener wiring.
 */
@Composable
fun EvvoNo(
    text: String? = null,
    pollId: Int = 7,
    onSuccess: (suspend () -> Outcome<Unit, ProtectionStatus>)? = null,
    onFailure: (suspend () -> Outcome<Unit, ProtectionStatus>)? = null,
    npsDialogContent: @Composable (DialogListener) -> Unit = { listener ->
        NpsDialog(
            modifier = Modifier,
            npsDialogActionListener = listener,
            title = text,
        )
    },
    promoteDialogContent: @Composable (DialogListener) -> Unit = { listener ->
        NpsPromoteDialog(
            modifier = Modifier,
            npsDialogActionListener = listener,
            subtitle = text,
        )
    },
    screenDialogContent: @Composable (NpsDialogActionListener) -> Unit = { listener ->
        NpsScreenDialog(
            modifier = Modifier,
            npsScreenActionListener = listener,
            subject = text,
        )
    },
) {
    val context = LocalContext.current
    // viewModel() returns the instance tied to the nearest ViewModelStoreOwner, so recompositions
    // reuse the same one.
    val viewModel: NpsViewModel = viewModel()
    val showNps by viewModel.npsDialogVisible.collectAsState()
    val showQuestions by viewModel.validationDialogVisible.collectAsState()
    val showPell by viewModel.voteStoreDialogVisible.collectAsState()
    val showPromote by viewModel.promoteDialogVisible.collectAsState()
    // Each flag is checked on its own, so if several are true at once, several of these are
    // composed together.
    if (showNps) StartInAppReview()
    if (showQuestions) npsDialogContent(viewModel.npsDialogListener)
    if (showPell) promoteDialogContent(viewModel.promoteDialogListener)
    if (showPromote) screenDialogContent(viewModel.commentDialogListener)
    // Keyed on Unit, this starts once per entry into composition, and later changes to pollId or
    // the callbacks are not picked up. Both children are cancelled when EvvoNo leaves composition.
    LaunchedEffect(Unit) {
        launch {
            NpsCollectEffect(viewModel = viewModel, pollId, onSuccess, onFailure)
        }
        launch {
            NpsEventCollector(viewModel, context)
        }
    }
}

@Composable
private fun StartInAppReview() {
    val context = LocalContext.current
    // remember keeps a single ReviewManager across recompositions.
    val reviewManager = remember { ReviewManagerFactory.create(context) }
    val reviewInfo = rememberReviewTask(reviewManager)
    // Keyed on reviewInfo, this reruns when it changes from null to a value. The first null run
    // does nothing through ?.apply.
    LaunchedEffect(reviewInfo) {
        reviewInfo?.apply {
            val activity = context.findActivity()
            // task is null only when the context has no Activity, and then the flow is skipped.
            val task: Task<Void?>? = activity?.let {
                val flow = reviewManager.launchReviewFlow(it, reviewInfo)
                flow.addOnCompleteListener { request ->
                    onReviewFlowComplete(it, request)
                }
            }
            if (task == null) {
                MonitoringProvider.getInstance().reserve(userId = NpsValues.FEATURE_ID)
            }
        }
    }
}

/**
 * Tags a rating and opens the store page built from the app's package name. done is called whether
 * or not an app could show the page.
 */
internal fun openStore(context: Context) {
    TagManager.instance().send(Tag.builder().rated().build())
    val uri = context.getString(NpsStrings.PLAY_STORE_URL, context.packageName)
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    try {
        context.startActivity(intent)
    } catch (ignored: ActivityNotFoundException) {
        // No app can show the store page; carry on
    }
    MonitoringProvider.getInstance().done(userId = NpsValues.FEATURE_ID)
}

@Composable
private fun rememberReviewTask(reviewManager: ReviewManager): ReviewInfo? {
    val context = LocalContext.current
    // Starts null, so StartInAppReview sees null until the request completes.
    val reviewInfoState: MutableState<ReviewInfo?> = remember { mutableStateOf<ReviewInfo?>(null) }
    // Requests once, and the listener's write to the state triggers recomposition with the result.
    LaunchedEffect(Unit) {
        reviewManager
            .requestReviewFlow()
            .addOnCompleteListener { request ->
            onRequestReviewComplete(context, reviewInfoState, request)
            }
    }
    return reviewInfoState.value
}

private fun onRequestReviewComplete(context: Context,
                                    reviewInfoState: MutableState<ReviewInfo?>,
                                    request: Task<ReviewInfo?>
) {
    if (request.isSuccessful) {
        // We can get the ReviewInfo object
        reviewInfoState.value = request.result
    } else {
        // There was some problem, continue regardless of the result.
        val activity = context.findActivity()
        MonitoringProvider.getInstance().reserve(userId = NpsValues.FEATURE_ID)
        // reserve has already run, but the failure event is reported only if an Activity is found.
        activity?.let { act ->
            val exception: Exception? = request.exception
            EventReporterProvider.getReporter().report(
                Event.builder()
                    .setTriggerRealtimeTagsUpload(true)
                    .setType(act.getString(NpsStrings.REVIEW_REQUEST_FAILED))
                    .setValue(exception.toString())
                    .setThrowable(exception)
                    .build()
            )
        }
    }
}

private fun onReviewFlowComplete(
    activity: Activity,
    request: Task<Void?>,
) {
    // Called before the success check, so both outcomes mark the feature done.
    MonitoringProvider.getInstance().done(userId = NpsValues.FEATURE_ID)
    if (request.isSuccessful) {
        TagManager.instance().send(Tag.builder().rated().build())
    } else {
        val exception: Exception? = request.exception
        EventReporterProvider.getReporter().report(
            Event.builder()
                .setTriggerRealtimeTagsUpload(true)
                .setType(activity.getString(NpsStrings.REVIEW_FAILED))
                .setValue(exception.toString())
                .setThrowable(exception)
                .build()
        )
    }
}
