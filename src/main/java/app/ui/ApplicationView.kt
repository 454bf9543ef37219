/*
 * Shows a screen listing the applications held by ApplicationViewModel, and launches one when its
 * row is tapped. ApplicationView observes the view model's applications LiveData and logs a view
 * event once through the event repository from CoreServices. ApplicationItem draws each entry with
 * an icon, a name, an optional description and an open label, and hands taps back to the view
 * model.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.sfr.api.data.Application
import app.R
import app.core.services.CoreServices
import utils.findActivity
import coil.compose.AsyncImage

@Composable
fun ApplicationView(brandName: String) {
    val context = LocalContext.current
    val viewModel = viewModel<ApplicationViewModel>()
    // remember keeps the same LiveData across recompositions, so observeAsState does not subscribe
    // again; until it emits, the list starts empty and nothing is drawn.
    val applications = remember { viewModel.applications }.observeAsState(listOf())

    // Keyed on Unit, this effect runs once when the view enters composition, so the shown event is
    // sent once per visit and not on every recomposition.
    LaunchedEffect(Unit) {
        val eventRepository = CoreServices.requireInstance().getEventRepository()
        eventRepository.onEvent(Event.builder().setViewType().setKey(context.getString(R.string.event_tag_application_view_shown)).build())
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // brandName and the suffix resource fill the format arguments of the title string.
        Text(
            text = stringResource(R.string.apps_view_title, brandName, stringResource(R.string.apps_view_title_suffix)),
            modifier = Modifier
                .padding(horizontal = ApplicationTheme.dimensions.headerTextHorizontalMargin, vertical = ApplicationTheme.dimensions.headerTextVerticalMargin),
            color = ApplicationTheme.colors.getTitle(),
            style = ApplicationTheme.typography.title,
            textAlign = TextAlign.Center
        )

        LazyColumn {
            // Each application becomes one row, and its click lambda captures that application,
            // passing it with the activity found from the current context to launchApplication.
            items(
                items = applications.value,
            ) { application ->
                ApplicationItem(
                    application,
                    onClick = {
                        viewModel.launchApplication(context.findActivity(), application)
                    }
                )
            }
        }
    }
}

@Composable
private fun ApplicationItem(application: Application, onClick: () -> Unit) {
    // Descriptions that are empty once trimmed are not shown
    val description = remember(application.description) {
        // The predicate trims spaces and control characters, so a description of "  \n" becomes ""
        // and gives null, while " Hi " passes and is shown untrimmed; remember recomputes only
        // when the description changes.
        if (application.description.trim { it <= ' ' }.isNotEmpty()) application.description else null
    }
    // clickable comes before padding, so the padded margin also reacts to taps; the row is at
    // least 100dp tall even when the description is missing.
    Row(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(
                horizontal = ApplicationTheme.dimensions.itemHorizontalMargin
            )
            .heightIn(min = 100.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Coil loads the icon from its URL asynchronously; a null contentDescription makes
        // accessibility services skip it.
        AsyncImage(
            model = application.appIconUrl,
            contentDescription = null,
            modifier = Modifier
                .padding(top = ApplicationTheme.dimensions.itemTopMargin)
                .size(ApplicationTheme.dimensions.itemImageSize)
        )

        // weight(1f) gives the text column all the width left after the icon.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = application.appName,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = ApplicationTheme.dimensions.itemTextStartMargin,
                        top = ApplicationTheme.dimensions.itemTopMargin
                    ),
                color = ApplicationTheme.colors.getItemTitle(),
                style = ApplicationTheme.typography.itemTitle
            )

            description?.let {
                Text(
                    text = it,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ApplicationTheme.dimensions.itemTextStartMargin),
                    color = ApplicationTheme.colors.getItemText(),
                    style = ApplicationTheme.typography.itemText
                )
            }

            // This label only shows text; the tap is handled by the whole row's clickable.
            Text(
                text = stringResource(R.string.apps_view_open),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = ApplicationTheme.dimensions.itemTextStartMargin
                    ),
                color = ApplicationTheme.colors.getItemAction(),
                style = ApplicationTheme.typography.itemAction
            )
        }
    }
}
