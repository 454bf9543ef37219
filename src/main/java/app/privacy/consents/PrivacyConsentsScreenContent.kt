/*
 * Draws the consents screen as one full-size column driven by the view model's state. From top to
 * bottom it shows a header row with an optional close icon and optional header and subheader
 * texts, a divider, then either an error message or the consent list, and finally a block of
 * buttons. Click handlers are built by passing the view model, listener and resolved labels to the
 * action factories. Reading uiState.value inside the body makes the layout recompose whenever that
 * state changes.
 */
package app.privacy.consents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import privacy.ui.PrivacyMessageListener
import privacy.ui.PrivacyScreenListener
import privacy.ui.PrivacyTheme
import privacy.ui.buttonAllElevation
import dalrera.privacy.ConsentStrings

/**
 * The list content gets appName, appTitle and messageListener; this function only uses listener
 * and onRetry for the close icon and showCloseButton to decide whether that icon appears.
 */
@Composable
internal fun PrivacyConsentsScreenContent(
  showCloseButton: Boolean,
  listener: PrivacyScreenListener?,
  onRetry: () -> Unit,
  uiState: State<PrivacyConsentsScreenData>,
  viewModel: PrivacyConsentsViewModel,
  appName: String,
  appTitle: String,
  messageListener: PrivacyMessageListener?
) {
  Column(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // Padding comes before background in the chain, so the header colour fills only the area
    // inside the padding, not the padded margin.
    Row(
      modifier = Modifier
        .padding(
          horizontal = PrivacyTheme.dimensions.consentsHeaderHorizontalPadding,
          vertical = PrivacyTheme.dimensions.consentsHeaderVerticalPadding
        )
        .background(PrivacyTheme.colorScheme.consentsHeaderBackground),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // When false, the text column is the first child and still keeps its start spacing.
      if (showCloseButton) {
        // The handler is rebuilt from listener and onRetry on every recomposition of this row.
        val interactorClose: () -> Unit = DismissThenCallback(listener, onRetry)
        IconButton(
          onClick = interactorClose,
          modifier = Modifier
            .padding(horizontal = PrivacyTheme.dimensions.consentsCloseButtonHorizontalPadding)
            .size(PrivacyTheme.dimensions.consentsCloseButtonSize)
            .align(Alignment.CenterVertically),
          colors = IconButtonDefaults.iconButtonColors(
            contentColor = PrivacyTheme.colorScheme.consentsCloseButtonTint
          )
        ) {
          // A null contentDescription gives the icon no spoken label for accessibility services.
          Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null
          )
        }
      }
      Column(
        modifier = Modifier
          .align(Alignment.CenterVertically)
          .padding(start = PrivacyTheme.dimensions.consentsHeaderHorizontalSpacing),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
      ) {
        // The header is optional and resolved with asString(); when it is null no Text is emitted
        // and the column holds only the subheader, if any.
        val header = uiState.value.header?.asString()
        if (header != null) Text(
          text = header,
          color = PrivacyTheme.colorScheme.consentsHeader,
          style = PrivacyTheme.typography.consentsHeader
        )
        // subHeader is already a plain String, so it is shown as is or skipped when null.
        val subHeader = uiState.value.subHeader
        if (subHeader != null) Text(
          text = subHeader,
          color = PrivacyTheme.colorScheme.consentsSubHeader,
          style = PrivacyTheme.typography.consentsSubHeader
        )
      }
    }
    Divider(
      color = PrivacyTheme.colorScheme.consentsItemDivider
    )
    // In the error case the text has no weight, so the button block sits directly under it instead
    // of being pushed to the bottom of the screen.
    if (uiState.value.isError) {
      val errorText: String = stringResource(ConsentStrings.errorMessage)
      Text(
        text = errorText,
        modifier = Modifier.padding(20.dp),
        textAlign = TextAlign.Center,
        style = PrivacyTheme.typography.error
      )
    } else {
      // weight(1f) gives the list exactly the height left after the header and buttons are
      // measured, so the buttons stay visible at the bottom and the list scrolls; without it the
      // list could take all remaining height and leave none for the buttons.
      LazyColumn(
        content = ConsentListContent(uiState, viewModel, appName, appTitle, messageListener),
        modifier = Modifier.weight(1f)
      )
    }
    // Stacks the reject/accept row above the full-width button, with the theme's vertical spacing
    // between them.
    Column(
      modifier = Modifier.padding(
        horizontal = PrivacyTheme.dimensions.consentsButtonsHorizontalPadding,
        vertical = PrivacyTheme.dimensions.consentsButtonsVerticalPadding
      ),
      verticalArrangement = Arrangement.spacedBy(PrivacyTheme.dimensions.consentsButtonsVerticalSpacing),
      horizontalAlignment = Alignment.Start
    ) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(PrivacyTheme.dimensions.consentsButtonsHorizontalSpacing),
        verticalAlignment = Alignment.Top
      ) {
        // The resolved label is passed both to the click action and to the button text, so the
        // view model receives the same string the user sees.
        val rejectAllLabel: String = stringResource(ConsentStrings.rejectAllLabel)
        val onAction: () -> Unit = RejectClickAction(viewModel, rejectAllLabel)
        Button(
          onClick = onAction,
          modifier = Modifier
            .weight(1f)
            .defaultMinSize(minHeight = PrivacyTheme.dimensions.consentsChoiceButtonsMinHeight),
          shape = PrivacyTheme.shapes.consentsDenyAllButton,
          colors = ButtonDefaults.buttonColors(
            containerColor = PrivacyTheme.colorScheme.consentsDenyAllButtonBackground,
            contentColor = PrivacyTheme.colorScheme.consentsDenyAllButtonText
          ),
          elevation = buttonAllElevation(PrivacyTheme.dimensions.consentsDenyAllButtonElevation),
          border = BorderStroke(
            width = PrivacyTheme.dimensions.buttonOutline,
            color = PrivacyTheme.colorScheme.consentsDenyAllButtonOutline
          ),
          contentPadding = PaddingValues(
            vertical = PrivacyTheme.dimensions.consentsChoiceButtonsInnerVerticalPadding
          )
        ) { Text(text = rejectAllLabel) }
        val acceptAllLabel: String = stringResource(ConsentStrings.acceptAllLabel)
        // Same pattern as the reject button, with the accept-all label and its own colours and
        // shape.
        val onAction_1: () -> Unit = AcceptClickAction(viewModel, acceptAllLabel)
        Button(
          onClick = onAction_1,
          modifier = Modifier
            .weight(1f)
            .defaultMinSize(minHeight = PrivacyTheme.dimensions.consentsChoiceButtonsMinHeight),
          shape = PrivacyTheme.shapes.consentsAcceptAllButton,
          colors = ButtonDefaults.buttonColors(
            containerColor = PrivacyTheme.colorScheme.consentsAcceptAllButtonBackground,
            contentColor = PrivacyTheme.colorScheme.consentsAcceptAllButtonText
          ),
          elevation = buttonAllElevation(PrivacyTheme.dimensions.consentsAcceptAllButtonElevation),
          border = BorderStroke(
            width = PrivacyTheme.dimensions.buttonOutline,
            color = PrivacyTheme.colorScheme.consentsAcceptAllButtonOutline
          ),
          contentPadding = PaddingValues(
            vertical = PrivacyTheme.dimensions.consentsChoiceButtonsInnerVerticalPadding
          )
        ) { Text(text = acceptAllLabel) }
      }
      // Spans the full column width below the two choice buttons; its handler is built from the
      // view model alone, with no label passed in.
      Button(
        onClick = CloseAction(viewModel),
        modifier = Modifier
          .fillMaxWidth()
          .defaultMinSize(minHeight = PrivacyTheme.dimensions.consentsSaveButtonMinHeight),
        shape = PrivacyTheme.shapes.consentsSaveButton,
        colors = ButtonDefaults.buttonColors(
          containerColor = PrivacyTheme.colorScheme.consentsSaveButtonBackground,
          contentColor = PrivacyTheme.colorScheme.consentsSaveButtonText
        ),
        elevation = buttonAllElevation(PrivacyTheme.dimensions.consentsSaveButtonElevation),
        border = BorderStroke(
          width = PrivacyTheme.dimensions.buttonOutline,
          color = PrivacyTheme.colorScheme.consentsSaveButtonOutline
        ),
        contentPadding = PaddingValues(
          vertical = PrivacyTheme.dimensions.consentsSaveButtonInnerVerticalPadding
        )
      ) { Text(text = "Close screen") }
    }
  }
}
