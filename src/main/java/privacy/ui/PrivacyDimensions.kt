/*
 * Bundles the layout sizes for the dialog and consents screens into one immutable value of Compose
 * Dp units, grouped under general, dialog and consents headings. Every property has a default, so
 * a caller can build it with no arguments and pass only the sizes it wants to change. Nothing here
 * is computed; the values are read as they stand.
 */
package privacy.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * As a data class, it gets equals, hashCode and copy from its vals. Two instances with the same
 * sizes compare equal, and copy(dialogImageSize = 120.dp) returns a new value with only that size
 * changed. All five elevations default to 0.dp, as do the dialog buttons spacing, the close button
 * and divider horizontal paddings and the link drawable spacing. Each of the four button minimum
 * heights is 40.dp, paired with 8.dp inner vertical padding.
 */
data class PrivacyDimensions(
        // general
        val buttonOutline: Dp = 1.dp,
        // dialog
        val dialogHorizontalPadding: Dp = 10.dp,
        val dialogVerticalPadding: Dp = 30.dp,
        val dialogImageSize: Dp = 96.dp,
        val dialogVerticalSpacing: Dp = 16.dp,
        val dialogTitleVerticalSpacing: Dp = 16.dp,
        val dialogButtonsVerticalSpacing: Dp = 0.dp,
        val dialogIntroScrollbarWidth: Dp = 1.dp,
        // dialog : accept button
        val dialogAcceptButtonElevation: Dp = 0.dp,
        val dialogAcceptButtonMinHeight: Dp = 40.dp,
        val dialogAcceptButtonInnerVerticalPadding: Dp = 8.dp,
        // dialog : manage consents button
        val dialogManageConsentsButtonElevation: Dp = 0.dp,
        val dialogManageConsentsButtonMinHeight: Dp = 40.dp,
        val dialogManageConsentsButtonInnerVerticalPadding: Dp = 8.dp,
        // consents
        val consentsCloseButtonSize: Dp = 50.dp,
        val consentsCloseButtonHorizontalPadding: Dp = 0.dp,
        val consentsExpandButtonSize: Dp = 32.dp,
        val consentsExpandButtonHorizontalPadding: Dp = 12.dp,
        val consentsHeaderVerticalPadding: Dp = 8.dp,
        val consentsHeaderHorizontalPadding: Dp = 12.dp,
        val consentsHeaderHorizontalSpacing: Dp = 12.dp,
        val consentsIntroVerticalPadding: Dp = 8.dp,
        val consentsIntroHorizontalPadding: Dp = 12.dp,
        val consentsItemDividerHorizontalPadding: Dp = 0.dp,
        val consentsItemRowHorizontalPadding: Dp = 8.dp,
        val consentsItemRowVerticalPadding: Dp = 8.dp,
        val consentsItemTextHorizontalPadding: Dp = 12.dp,
        val consentsItemDetailsHorizontalPadding: Dp = 8.dp,
        val consentsItemDetailsVerticalPadding: Dp = 8.dp,
        val consentsFooterVerticalPadding: Dp = 8.dp,
        val consentsFooterHorizontalPadding: Dp = 12.dp,
        val consentsButtonsHorizontalPadding: Dp = 8.dp,
        val consentsButtonsVerticalPadding: Dp = 8.dp,
        val consentsButtonsVerticalSpacing: Dp = 4.dp,
        val consentsButtonsHorizontalSpacing: Dp = 8.dp,
        val consentsChoiceButtonsMinHeight: Dp = 40.dp,
        val consentsChoiceButtonsInnerVerticalPadding: Dp = 8.dp,
        val consentsAcceptAllButtonElevation: Dp = 0.dp,
        val consentsDenyAllButtonElevation: Dp = 0.dp,
        val consentsSaveButtonElevation: Dp = 0.dp,
        val consentsSaveButtonMinHeight: Dp = 40.dp,
        val consentsSaveButtonInnerVerticalPadding: Dp = 8.dp,
        val linkDrawableSpacing: Dp = 0.dp
)
