package info.allerel.player.models

import info.allerel.player.Strings

/** What the user does on the settings screen; [strings] are the screen's texts. */
sealed interface Preferences {
    data object OpenLicenses : Preferences
    data object OptionalSettingsUnavailable : Preferences
    data object ThemeClicked : Preferences
    data object FooterActionClicked : Preferences

    companion object {
        val strings = Strings
    }
}
