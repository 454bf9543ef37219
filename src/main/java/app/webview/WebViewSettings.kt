/*
 * Shows a remote page, chosen by a content key, inside an Android WebView embedded in Compose, and
 * falls back to a locally built error page. On first composition a view event carrying the key
 * goes to the event repository. The view factory configures the WebView and collects
 * WebViewSettingsViewModel.loadContentFlow, which resolves the key to a URL or null, and each
 * emission goes through loadContent. loadContent stores the URL in the view model's currentUrl
 * before loading, and the WebViewClient compares failing requests against it to swap in the error
 * page.
 */
package app.webview

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.core.services.CoreServices
import app.webview2.ForceDarkMode
import app.webview2.applyUiMode
import com.dalrera.android.services.common.api.data.Event
import res.Dimens
import res.Strings
import kotlinx.coroutines.launch
import ui.ColorUtil
import org.slf4j.LoggerFactory

/**
 * Logger
 */
private val logger = LoggerFactory.getLogger("WebViewSettings")

/**
 * Rendering of a webView
 * @param modifier component modifier
 * @param content content to render inside the webview
 * @param forceDarkMode policy that define the daek mode of the webview
 */
@Composable
fun WebViewSettings (modifier: Modifier = Modifier, content: String, forceDarkMode: ForceDarkMode = ForceDarkMode.NIGHT_AUTO, textColor: Color = Color.Black, backgroundColor: Color = Color.Transparent) {

    val context = LocalContext.current
    // Keyed on Unit, the event is sent once while this composable stays in composition, not on
    // every recomposition; its value is the raw key, not the resolved URL.
    LaunchedEffect(Unit) {
        CoreServices.requireInstance().getEventRepository().onEvent(
            Event.builder().setViewType().setKey(context.getString(Strings.webViewEventKey))
                .setValue(content).build())
    }

    /**
     * ViewModel dedicated to this method
     */
    val viewModel: WebViewSettingsViewModel = viewModel()

    /**
     * Scope used to collect flow
     */
    val scope = rememberCoroutineScope()

    // The factory runs only when the view is created, so settings, colors and the content flow all
    // use the parameter values of that moment.
    AndroidView(
        factory = { viewContext ->
            WebView(viewContext).apply {
                @Suppress("SetJavaScriptEnabled")
                settings.javaScriptEnabled = false
                // With no cache, every load, including a reload of the same URL, goes to the
                // network; file URLs cannot be opened.
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                settings.allowFileAccess = false

                // Remove some interface that will not be used by the webview
                removeJavascriptInterface("accessibility")
                removeJavascriptInterface("accessibilityTraversal")

                // Some stuff to work natively with accessibility
                if (Build.VERSION.SDK_INT < 33) {
                    setVerticalScrollbarOverlay(true)
                }

                // With the default transparent color, whatever lies behind the AndroidView shows
                // through.
                setBackgroundColor(backgroundColor.toArgb())

                settings.applyUiMode(
                    configuration = resources.configuration,
                    modeUi = forceDarkMode
                )
                webViewClient = object : WebViewClient() {

                    // Called for connection-level failures of any request the page makes,
                    // subresources included.
                    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                        super.onReceivedError(view, request, error)

                        // Show the fallback content if the content URL fails
                        handleRequestError(view, request)
                    }

                    // Called when any request, main document or subresource, gets an HTTP error
                    // status.
                    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                        super.onReceivedHttpError(view, request, errorResponse)

                        // Show the fallback content if the content URL fails
                        handleRequestError(view, request)
                    }

                    /**
                     * Handle request error
                     */
                    private fun handleRequestError(view: WebView?, request: WebResourceRequest?) {
                        request?.let {
                            // React only if error is made on the content URL.
                            reloadIfFailed(view, request.url?.toString())
                        }
                    }

                    /**
                     * Load the fallback content if the failed url is the current content url
                     */
                    private fun reloadIfFailed (failedView: WebView?, url: String?) {
                        // Only a failure of the URL last loaded swaps in the error page; a failing
                        // image or stylesheet has a different URL and is ignored. Because the
                        // fallback passes null content, currentUrl becomes null, so a later
                        // failure cannot match and trigger it again.
                        if (viewModel.currentUrl != null
                            && viewModel.currentUrl == url
                            && failedView != null) {
                            loadContent(
                                view = this@apply,
                                model = viewModel,
                                context = context,
                                textColor = textColor,
                                content = null,
                                headers = null,
                            )

                        }
                    }
                }

                // Observe when content passed to the WebView change.
                scope.launch {
                    // For an unknown key the flow emits a single null, so the error page shows at
                    // once; for a known key it emits the URL fetched from the CDN repository on
                    // the IO dispatcher.
                    viewModel.loadContentFlow(content).collect { contents ->
                        loadContent(
                            view = this@apply,
                            model = viewModel,
                            context = context,
                            textColor = textColor,
                            content = contents,
                            headers = null,
                        )
                    }
                }

                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = modifier,
    )
}

/**
 * Every call in this file passes null headers, so the plain loadUrl branch is the one taken.
 */
private fun loadContent(
    view: WebView,
    model: WebViewSettingsViewModel,
    context: Context,
    textColor: Color,
    content: String?,
    headers: MutableMap<String, String>?,
) {
    /**
     * Sets latest url
     */
    model.currentUrl = content

    /**
     * Load the content
     */
    content?.let { contentUrl ->

        if (headers == null) {
            view.loadUrl(contentUrl)
        } else {
            view.loadUrl(contentUrl, headers)
        }

    } ?: run {
        view.loadUrl("about:blank")
        // The template gets the text color as hex, the text size turned from pixels into
        // density-independent units (42 px at density 2.625 gives 16), and the message string;
        // about:blank is recorded as the history URL.
        view.loadDataWithBaseURL(
            null,
            context.getString(
                Strings.errorHtmlTemplate,
                ColorUtil.toHexColor(textColor.toArgb()),
                (view.resources.getDimensionPixelSize(Dimens.textSize).toFloat() / view.resources.displayMetrics.density).toInt(),
                context.getString(Strings.errorMessage)
            ),
            "text/html",
            "utf-8",
            "about:blank"
        )
        view.refreshDrawableState()
    }
}
