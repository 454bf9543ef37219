/*
 * Builds the consent screen's lazy list from three parts: a message item first, then one row per
 * privacy purpose taken from the current UI state, then a closing column that carries the headers,
 * view model and message listener. Each purpose row reports answer changes to the view model.
 */
package app.privacy.consents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import privacy.ui.PrivacyMessageListener
import privacy.ui.PrivacyTheme

internal class ConsentListContent(
  private val uiState: State<PrivacyConsentsScreenData>,
  private val viewModel: PrivacyConsentsViewModel,
  private val header: String,
  private val subHeader: String,
  private val messageListener: PrivacyMessageListener?,
) : (LazyListScope) -> Unit {
  override fun invoke(lazyListScope: LazyListScope) {
    with(lazyListScope) { buildConsentList(this) }
  }

  private fun buildConsentList(lazyColumn: LazyListScope) {
    lazyColumn.item {
      with(ConsentMessageItem(uiState)) { Content() }
    }
    // The entries are copied into a list so that rows can be fetched by index, and row order
    // follows the map's iteration order.
    val privacyPurposes = getUiState(uiState).privacyPurposes.entries.toList()
    lazyColumn.items(
      count = privacyPurposes.size,
      key = null,
      contentType = ListItemGetter(privacyPurposes),
    ) {
      val privacyPurpose = privacyPurposes[it]
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        ConsentItem(
          purpose = privacyPurpose.key,
          value = privacyPurpose.value,
          onChoiceChanged = ChangeAnswerReference(viewModel),
        )
        // Except for the last item, put a divider line under each one.
        if (it != getUiState(uiState).privacyPurposes.size - 1) {
          Divider(
            modifier = Modifier.padding(
              horizontal = PrivacyTheme.dimensions.consentsItemDividerHorizontalPadding,
              vertical = 0.dp,
            ),
            color = PrivacyTheme.colorScheme.consentsItemDivider,
          )
        }
      }
    }
    lazyColumn.item {
      with(ConsentItemColumn(
        header,
        subHeader,
        viewModel,
        messageListener,
        uiState,
      )) { Content() }
    }
  }
}
