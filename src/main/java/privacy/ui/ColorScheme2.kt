/*
 * Holds a fixed set of named colors and a light flag as Compose snapshot state, so composables
 * that read them recompose when they change. Each constructor argument seeds a private
 * mutableStateOf backing field. That field is exposed only through a read-only getter and written
 * only by a private setter. The setters are reached only through copyFrom, which overwrites every
 * value of this instance from another scheme. copy builds a separate instance with chosen values
 * overridden. A caller can keep one long-lived instance and restyle it in place by building a
 * variant with copy and passing that variant to copyFrom.
 */
package privacy.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Constructor parameters are plain values, not properties; each one only seeds the matching
 * backing state below, so later changes to a caller's variables never reach an existing scheme.
 * The constructor takes 37 colors plus isLight, all required and non-null, with no defaults and no
 * validation. Because this is not a data class, equals and hashCode come from Any and are
 * identity-based, so two schemes holding the same colors still compare unequal.
 */
class ColorScheme2(
    background: Color,
    onBackground: Color,
    link: Color,
    linkDrawableTint: Color,
    dialogPseudo: Color,
    dialogTitle: Color,
    dialogHeadline: Color,
    dialogIntro: Color,
    dialogIntroScrollbar: Color,
    dialogAcceptButtonText: Color,
    dialogAcceptButtonBackground: Color,
    dialogAcceptButtonOutline: Color,
    dialogManageConsentsButtonText: Color,
    dialogManageConsentsButtonBackground: Color,
    dialogManageConsentsButtonOutline: Color,
    consentsHeaderBackground: Color,
    consentsHeader: Color,
    consentsSubHeader: Color,
    consentsIntroBackground: Color,
    consentsIntro: Color,
    consentsItemDivider: Color,
    consentsItemText: Color,
    consentsExpandedBackground: Color,
    onConsentsExpandedBackground: Color,
    consentsCloseButtonTint: Color,
    consentsExpandButtonTint: Color,
    consentsLinksBackground: Color,
    consentsFooter: Color,
    consentsAcceptAllButtonBackground: Color,
    consentsDenyAllButtonBackground: Color,
    consentsSaveButtonBackground: Color,
    consentsAcceptAllButtonText: Color,
    consentsDenyAllButtonText: Color,
    consentsSaveButtonText: Color,
    consentsAcceptAllButtonOutline: Color,
    consentsDenyAllButtonOutline: Color,
    consentsSaveButtonOutline: Color,
    isLight: Boolean
) {
    /**
     * Every property follows one pattern: a private var delegated to mutableStateOf holds the
     * value and a public getter reads it. Reading a getter inside composition records a read of
     * that one state object, so a later write invalidates only the scopes that read it.
     * Declaration order here differs from the constructor; that has no effect, since each field is
     * initialised from its named parameter.
     */
    private var _onConsentsExpandedBackground by mutableStateOf(onConsentsExpandedBackground)
    val onConsentsExpandedBackground:Color get() = _onConsentsExpandedBackground

    /**
     * Initial value comes straight from the constructor argument of the same name.
     */
    private var _background by mutableStateOf(background)
    val background:Color get()=_background

    /**
     * Kept as its own state beside background, so copyFrom updates the two as separate writes, one
     * after the other.
     */
    private var _onBackground by mutableStateOf(onBackground)
    val onBackground:Color get()=_onBackground

    /**
     * link and linkDrawableTint are independent states, so link text and its drawable can be
     * tinted differently; setting one never touches the other.
     */
    private var _link by mutableStateOf(link)
    val link:Color get() = _link

    private var _linkDrawableTint by mutableStateOf(linkDrawableTint)
    val linkDrawableTint:Color get()=_linkDrawableTint

    /**
     * Read through the public getter and written only by setDialogPseudo during copyFrom.
     */
    private var _dialogPseudo by mutableStateOf(dialogPseudo)
    val dialogPseudo:Color get()=_dialogPseudo

    private var _dialogTitle by mutableStateOf(dialogTitle)
    val dialogTitle:Color get()=_dialogTitle

    private var _dialogHeadline by mutableStateOf(dialogHeadline)
    val dialogHeadline: Color get()=_dialogHeadline

    private var _dialogIntro by mutableStateOf(dialogIntro)
    val dialogIntro: Color get()=_dialogIntro

    /**
     * Its own state, so the scrollbar color can change without touching dialogIntro.
     */
    private var _dialogIntroScrollbar by mutableStateOf(dialogIntroScrollbar)
    val dialogIntroScrollbar: Color get()=_dialogIntroScrollbar

    /**
     * The dialog accept button takes three independent colors (text, background, outline). None is
     * nullable, so a scheme that wants no visible outline must still pass a Color, such as
     * Color.Transparent.
     */
    private var _dialogAcceptButtonText by mutableStateOf(dialogAcceptButtonText)
    val dialogAcceptButtonText: Color get()=_dialogAcceptButtonText

    private var _dialogAcceptButtonBackground by mutableStateOf(dialogAcceptButtonBackground)
    val dialogAcceptButtonBackground: Color get()=_dialogAcceptButtonBackground

    private var _dialogAcceptButtonOutline by mutableStateOf(dialogAcceptButtonOutline)
    val dialogAcceptButtonOutline: Color get()=_dialogAcceptButtonOutline

    private var _dialogManageConsentsButtonText by mutableStateOf(dialogManageConsentsButtonText)
    /**
     * No explicit type; Kotlin infers Color from the backing state, so the public type matches the
     * annotated neighbours.
     */
    val dialogManageConsentsButtonText get()=_dialogManageConsentsButtonText

    private var _dialogManageConsentsButtonBackground by mutableStateOf(dialogManageConsentsButtonBackground)
    val dialogManageConsentsButtonBackground: Color get()=_dialogManageConsentsButtonBackground

    private var _dialogManageConsentsButtonOutline by mutableStateOf(dialogManageConsentsButtonOutline)
    val dialogManageConsentsButtonOutline: Color get() =_dialogManageConsentsButtonOutline

    /**
     * Header background and header text color are separate states, as are the sub-header and intro
     * colors below.
     */
    private var _consentsHeaderBackground by mutableStateOf(consentsHeaderBackground)
    val consentsHeaderBackground: Color get()=_consentsHeaderBackground

    private var _consentsHeader by mutableStateOf(consentsHeader)
    val consentsHeader: Color get()=_consentsHeader

    private var _consentsSubHeader by mutableStateOf(consentsSubHeader)
    val consentsSubHeader: Color get()=_consentsSubHeader

    private var _consentsIntroBackground by mutableStateOf(consentsIntroBackground)
    val consentsIntroBackground: Color get()=_consentsIntroBackground

    private var _consentsIntro by mutableStateOf(consentsIntro)
    val consentsIntro: Color get()=_consentsIntro

    private var _consentsItemDivider by mutableStateOf(consentsItemDivider)
    val consentsItemDivider: Color get()=_consentsItemDivider

    private var _consentsItemText by mutableStateOf(consentsItemText)
    /**
     * Type inferred as Color from the delegate, as with the other unannotated getters.
     */
    val consentsItemText get()=_consentsItemText

    private var _consentsExpandedBackground by mutableStateOf(consentsExpandedBackground)
    val consentsExpandedBackground get()=_consentsExpandedBackground

    private var _consentsCloseButtonTint by mutableStateOf(consentsCloseButtonTint)
    /**
     * The getter split over two lines behaves exactly like the one-line getters.
     */
    val consentsCloseButtonTint:Color
        get() = _consentsCloseButtonTint

    private var _consentsExpandButtonTint by mutableStateOf(consentsExpandButtonTint)
    val consentsExpandButtonTint: Color get()=_consentsExpandButtonTint

    private var _consentsLinksBackground by mutableStateOf(consentsLinksBackground)
    val consentsLinksBackground get()=_consentsLinksBackground

    private var _consentsFooter by mutableStateOf(consentsFooter)
    val consentsFooter: Color get()=_consentsFooter

    /**
     * The three consents action buttons each take a background, text and outline color, giving
     * nine states that copyFrom and copy handle one by one.
     */
    private var _consentsAcceptAllButtonBackground by mutableStateOf(consentsAcceptAllButtonBackground)
    val consentsAcceptAllButtonBackground:Color get()=_consentsAcceptAllButtonBackground

    private var _consentsDenyAllButtonBackground by mutableStateOf(consentsDenyAllButtonBackground)
    val consentsDenyAllButtonBackground:Color
        get() = _consentsDenyAllButtonBackground

    private var _consentsSaveButtonBackground by mutableStateOf(consentsSaveButtonBackground)
    val consentsSaveButtonBackground:Color
        get() = _consentsSaveButtonBackground

    private var _consentsAcceptAllButtonText by mutableStateOf(consentsAcceptAllButtonText)
    val consentsAcceptAllButtonText get()=_consentsAcceptAllButtonText

    private var _consentsDenyAllButtonText by mutableStateOf(consentsDenyAllButtonText)
    val consentsDenyAllButtonText:Color get()=_consentsDenyAllButtonText

    private var _consentsSaveButtonText by mutableStateOf(consentsSaveButtonText)
    val consentsSaveButtonText:Color get()=_consentsSaveButtonText

    private var _consentsAcceptAllButtonOutline by mutableStateOf(consentsAcceptAllButtonOutline)
    val  consentsAcceptAllButtonOutline:Color get()=_consentsAcceptAllButtonOutline

    private var _consentsDenyAllButtonOutline by mutableStateOf(consentsDenyAllButtonOutline)
    val  consentsDenyAllButtonOutline:Color get()=_consentsDenyAllButtonOutline

    private var _consentsSaveButtonOutline by mutableStateOf(consentsSaveButtonOutline)
    val consentsSaveButtonOutline:Color get()=_consentsSaveButtonOutline

    /**
     * The only non-color state, also observable, so composables that branch on it recompose when
     * copyFrom changes it.
     */
    private var _isLight by mutableStateOf(isLight)
    val isLight:Boolean get()=_isLight

    /**
     * Setters are private, so outside code cannot change one color alone. In this class the only
     * caller of the setters is copyFrom, which replaces all of them.
     */
    private fun setLight(value: Boolean) {
        _isLight = value
    }

    /**
     * Assigning through the delegate writes to snapshot state. mutableStateOf uses structural
     * equality by default, so writing a value equal to the current one does not invalidate
     * readers.
     */
    private fun setBackground(value: Color) {
        _background = value
    }

    private fun setOnBackground(value: Color) {
        _onBackground = value
    }

    private fun setLink(value: Color) {
        _link = value
    }

    private fun setLinkDrawableTint(value: Color) {
        _linkDrawableTint = value
    }

    private fun setDialogPseudo(value: Color) {
        _dialogPseudo = value
    }

    private fun setDialogTitle(value: Color) {
        _dialogTitle = value
    }

    private fun setDialogHeadline(value: Color) {
        _dialogHeadline = value
    }

    private fun setDialogIntro(value: Color) {
        _dialogIntro = value
    }

    private fun setDialogIntroScrollbar(value: Color) {
        _dialogIntroScrollbar = value
    }

    private fun setDialogAcceptButtonText(value: Color) {
        _dialogAcceptButtonText = value
    }

    private fun setDialogAcceptButtonBackground(value: Color) {
        _dialogAcceptButtonBackground = value
    }

    private fun setDialogAcceptButtonOutline(value: Color) {
        _dialogAcceptButtonOutline = value
    }

    private fun setDialogManageConsentsButtonText(value: Color) {
        _dialogManageConsentsButtonText = value
    }

    private fun setDialogManageConsentsButtonBackground(value: Color) {
        _dialogManageConsentsButtonBackground = value
    }

    private fun setDialogManageConsentsButtonOutline(value: Color) {
        _dialogManageConsentsButtonOutline = value
    }

    private fun setConsentsHeaderBackground(value: Color) {
        _consentsHeaderBackground = value
    }

    private fun setConsentsHeader(value: Color) {
        _consentsHeader = value
    }

    private fun setConsentsSubHeader(value: Color) {
        _consentsSubHeader = value
    }

    private fun setConsentsIntroBackground(value: Color) {
        _consentsIntroBackground = value
    }

    private fun setConsentsIntro(value: Color) {
        _consentsIntro = value
    }

    private fun setConsentsItemDivider(value: Color) {
        _consentsItemDivider = value
    }

    private fun setConsentsItemText(value: Color) {
        _consentsItemText = value
    }

    private fun setConsentsExpandedBackground(value: Color) {
        _consentsExpandedBackground = value
    }

    private fun setConsentsCloseButtonTint(value: Color) {
        _consentsCloseButtonTint = value
    }

    private fun setConsentsExpandButtonTint(value: Color) {
        _consentsExpandButtonTint = value
    }

    private fun setConsentsLinksBackground(value: Color) {
        _consentsLinksBackground = value
    }

    private fun setConsentsFooter(value: Color) {
        _consentsFooter = value
    }

    private fun setConsentsAcceptAllButtonBackground(value: Color) {
        _consentsAcceptAllButtonBackground = value
    }

    private fun setConsentsDenyAllButtonBackground(value: Color) {
        _consentsDenyAllButtonBackground = value
    }

    private fun setConsentsSaveButtonBackground(value: Color) {
        _consentsSaveButtonBackground = value
    }

    private fun setConsentsAcceptAllButtonText(value: Color) {
        _consentsAcceptAllButtonText = value
    }

    private fun setConsentsDenyAllButtonText(value: Color) {
        _consentsDenyAllButtonText = value
    }

    private fun setConsentsSaveButtonText(value: Color) {
        _consentsSaveButtonText = value
    }

    private fun setConsentsAcceptAllButtonOutline(value: Color) {
        _consentsAcceptAllButtonOutline = value
    }

    private fun setConsentsDenyAllButtonOutline(value: Color) {
        _consentsDenyAllButtonOutline = value
    }

    private fun setConsentsSaveButtonOutline(value: Color) {
        _consentsSaveButtonOutline = value
    }

    /**
     * Declared last among the setters but called in copyFrom right after
     * setConsentsExpandedBackground. Each setter writes a different state, so the call order does
     * not change the final values.
     */
    private fun setOnConsentsExpandedBackground(value: Color) {
        _onConsentsExpandedBackground = value
    }

    // Updates every color state in place so observers of this scheme recompose
    fun copyFrom(other: ColorScheme2) {
        // Values are read from other's getters and written through this instance's setters, one
        // state at a time. Passing this instance as other rewrites each state with its own value;
        // under the equality policy that triggers no recomposition.
        this.setBackground(other.background)
        this.setOnBackground(other.onBackground)
        this.setLink(other.link)
        this.setLinkDrawableTint(other.linkDrawableTint)
        this.setDialogPseudo(other.dialogPseudo)
        this.setDialogTitle(other.dialogTitle)
        this.setDialogHeadline(other.dialogHeadline)
        this.setDialogIntro(other.dialogIntro)
        this.setDialogIntroScrollbar(other.dialogIntroScrollbar)
        this.setDialogAcceptButtonText(other.dialogAcceptButtonText)
        this.setDialogAcceptButtonBackground(other.dialogAcceptButtonBackground)
        this.setDialogAcceptButtonOutline(other.dialogAcceptButtonOutline)
        this.setDialogManageConsentsButtonText(other.dialogManageConsentsButtonText)
        this.setDialogManageConsentsButtonBackground(other.dialogManageConsentsButtonBackground)
        this.setDialogManageConsentsButtonOutline(other.dialogManageConsentsButtonOutline)
        this.setConsentsHeaderBackground(other.consentsHeaderBackground)
        this.setConsentsHeader(other.consentsHeader)
        this.setConsentsSubHeader(other.consentsSubHeader)
        this.setConsentsIntroBackground(other.consentsIntroBackground)
        this.setConsentsIntro(other.consentsIntro)
        this.setConsentsItemDivider(other.consentsItemDivider)
        this.setConsentsItemText(other.consentsItemText)
        this.setConsentsExpandedBackground(other.consentsExpandedBackground)
        this.setOnConsentsExpandedBackground(other.onConsentsExpandedBackground)
        this.setConsentsCloseButtonTint(other.consentsCloseButtonTint)
        this.setConsentsExpandButtonTint(other.consentsExpandButtonTint)
        this.setConsentsLinksBackground(other.consentsLinksBackground)
        this.setConsentsFooter(other.consentsFooter)
        this.setConsentsAcceptAllButtonBackground(other.consentsAcceptAllButtonBackground)
        this.setConsentsDenyAllButtonBackground(other.consentsDenyAllButtonBackground)
        this.setConsentsSaveButtonBackground(other.consentsSaveButtonBackground)
        this.setConsentsAcceptAllButtonText(other.consentsAcceptAllButtonText)
        this.setConsentsDenyAllButtonText(other.consentsDenyAllButtonText)
        this.setConsentsSaveButtonText(other.consentsSaveButtonText)
        this.setConsentsAcceptAllButtonOutline(other.consentsAcceptAllButtonOutline)
        this.setConsentsDenyAllButtonOutline(other.consentsDenyAllButtonOutline)
        this.setConsentsSaveButtonOutline(other.consentsSaveButtonOutline)
        // The flag is copied like the colors, so afterwards this instance reports other's isLight.
        this.setLight(other.isLight)
    }

    /**
     * Builds a new, separate scheme. Each parameter defaults to this instance's value at the
     * moment of the call, so only named arguments change. For example, copy(link = Color.Red)
     * returns a scheme whose link is red while the other 36 colors and isLight match this one. The
     * result owns fresh state objects, so a later copyFrom on either instance leaves the other
     * untouched.
     */
    fun copy(
        background: Color = this.background,
        onBackground: Color = this.onBackground,
        link: Color = this.link,
        linkDrawableTint: Color = this.linkDrawableTint,
        dialogPseudo: Color = this.dialogPseudo,
        dialogTitle: Color = this.dialogTitle,
        dialogHeadline: Color = this.dialogHeadline,
        dialogIntro: Color = this.dialogIntro,
        dialogIntroScrollbar: Color = this.dialogIntroScrollbar,
        dialogAcceptButtonText: Color = this.dialogAcceptButtonText,
        dialogAcceptButtonBackground: Color = this.dialogAcceptButtonBackground,
        dialogAcceptButtonOutline: Color = this.dialogAcceptButtonOutline,
        dialogManageConsentsButtonText: Color = this.dialogManageConsentsButtonText,
        dialogManageConsentsButtonBackground: Color = this.dialogManageConsentsButtonBackground,
        dialogManageConsentsButtonOutline: Color = this.dialogManageConsentsButtonOutline,
        consentsHeaderBackground: Color = this.consentsHeaderBackground,
        consentsHeader: Color = this.consentsHeader,
        consentsSubHeader: Color = this.consentsSubHeader,
        consentsIntroBackground: Color = this.consentsIntroBackground,
        consentsIntro: Color = this.consentsIntro,
        consentsItemDivider: Color = this.consentsItemDivider,
        consentsItemText: Color = this.consentsItemText,
        consentsExpandedBackground: Color = this.consentsExpandedBackground,
        onConsentsExpandedBackground: Color = this.onConsentsExpandedBackground,
        consentsCloseButtonTint: Color = this.consentsCloseButtonTint,
        consentsExpandButtonTint: Color = this.consentsExpandButtonTint,
        consentsLinksBackground: Color = this.consentsLinksBackground,
        consentsFooter: Color = this.consentsFooter,
        consentsAcceptAllButtonBackground: Color = this.consentsAcceptAllButtonBackground,
        consentsDenyAllButtonBackground: Color = this.consentsDenyAllButtonBackground,
        consentsSaveButtonBackground: Color = this.consentsSaveButtonBackground,
        consentsAcceptAllButtonText: Color = this.consentsAcceptAllButtonText,
        consentsDenyAllButtonText: Color = this.consentsDenyAllButtonText,
        consentsSaveButtonText: Color = this.consentsSaveButtonText,
        consentsAcceptAllButtonOutline: Color = this.consentsAcceptAllButtonOutline,
        consentsDenyAllButtonOutline: Color = this.consentsDenyAllButtonOutline,
        consentsSaveButtonOutline: Color = this.consentsSaveButtonOutline,
        isLight: Boolean = this.isLight,
    ): ColorScheme2 {
        // Arguments are passed by name, so each value lands in the parameter of the same name
        // whatever order the constructor declares them in.
        return ColorScheme2(
            background = background,
            onBackground = onBackground,
            link = link,
            linkDrawableTint = linkDrawableTint,
            dialogPseudo = dialogPseudo,
            dialogTitle = dialogTitle,
            dialogHeadline = dialogHeadline,
            dialogIntro = dialogIntro,
            dialogIntroScrollbar = dialogIntroScrollbar,
            dialogAcceptButtonText = dialogAcceptButtonText,
            dialogAcceptButtonBackground = dialogAcceptButtonBackground,
            dialogAcceptButtonOutline = dialogAcceptButtonOutline,
            dialogManageConsentsButtonText = dialogManageConsentsButtonText,
            dialogManageConsentsButtonBackground = dialogManageConsentsButtonBackground,
            dialogManageConsentsButtonOutline = dialogManageConsentsButtonOutline,
            consentsHeaderBackground = consentsHeaderBackground,
            consentsHeader = consentsHeader,
            consentsSubHeader = consentsSubHeader,
            consentsIntroBackground = consentsIntroBackground,
            consentsIntro = consentsIntro,
            consentsItemDivider = consentsItemDivider,
            consentsItemText = consentsItemText,
            consentsExpandedBackground = consentsExpandedBackground,
            onConsentsExpandedBackground = onConsentsExpandedBackground,
            consentsCloseButtonTint = consentsCloseButtonTint,
            consentsExpandButtonTint = consentsExpandButtonTint,
            consentsLinksBackground = consentsLinksBackground,
            consentsFooter = consentsFooter,
            consentsAcceptAllButtonBackground = consentsAcceptAllButtonBackground,
            consentsDenyAllButtonBackground = consentsDenyAllButtonBackground,
            consentsSaveButtonBackground = consentsSaveButtonBackground,
            consentsAcceptAllButtonText = consentsAcceptAllButtonText,
            consentsDenyAllButtonText = consentsDenyAllButtonText,
            consentsSaveButtonText = consentsSaveButtonText,
            consentsAcceptAllButtonOutline = consentsAcceptAllButtonOutline,
            consentsDenyAllButtonOutline = consentsDenyAllButtonOutline,
            consentsSaveButtonOutline = consentsSaveButtonOutline,
            isLight = isLight
        )
    }


}
