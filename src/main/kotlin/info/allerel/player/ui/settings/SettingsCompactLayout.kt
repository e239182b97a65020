/*
 * Builds the compact settings screen: a fixed title, a login banner only while signed out, then a
 * scrolling list of cards for the profile header, the settings rows and an about section. Rows do
 * not change state here. Each click is forwarded to the EventHandler as a Preferences event. The
 * value from rememberOptionalSettingsAvailable decides whether the optional row is shown. It is
 * also the key of an effect that reports when those settings are unavailable.
 */
package info.allerel.player.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import info.allerel.player.Strings
import info.allerel.player.domain.Theme
import info.allerel.player.models.Preferences
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.EventHandler

/**
 * Keeps the about card's click lambda to a single call that sends the licenses event.
 */
private fun navigateToLicenses(eventHandler: EventHandler) {
    eventHandler.onEvent(Preferences.OpenLicenses)
}

@Composable
fun SettingsCompactLayout(
    state: SettingsScreenState,
    eventHandler: EventHandler,
) {
    // Read through the by delegate, so every access gets the current value. The same value keys
    // the effect below and gates the optional row in the card.
    val optionalSettingsAvailable by rememberOptionalSettingsAvailable()

    // Notify the handler whenever the optional settings become unavailable
    LaunchedEffect(optionalSettingsAvailable) {
        // The effect restarts each time the key changes, so the event fires once per switch to
        // false, including the first composition if it starts false. Nothing is sent when the
        // value becomes true.
        if (!optionalSettingsAvailable) {
            eventHandler.onEvent(Preferences.OptionalSettingsUnavailable)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
    ) {
        SettingsScreenTitle(Strings.settingsTitle)

        // The banner and its 16 dp gap sit outside the LazyColumn, so they stay in place while the
        // cards scroll beneath them.
        if (!state.isLoggedIn) {
            LoginBanner(Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.size(16.dp))
        }

        // Passing null removes the overscroll indication when the list is dragged past either end.
        LazyColumn(overscrollEffect = null) {
            item {
                SettingsCard(Modifier.fillMaxWidth()) {
                    ProfileHeader(
                        Modifier
                            .height(80.dp)
                            .padding(16.dp),
                        state.profile
                    )
                }
            }
            // The gaps are separate list items, so each card keeps 16 dp of space from the next
            // one inside the scrolling area.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
            item {
                SettingsCard(Modifier.fillMaxWidth()) {
                    AccountSettingsItem(Modifier.padding(vertical = 16.dp), state, eventHandler)
                    SettingsDivider()
                    PlaybackSettingsItem(state, eventHandler)
                    SettingsDivider()
                    QualitySettingsItem(state, eventHandler)
                    SettingsDivider()
                    CacheSettingsItem(state, eventHandler)
                    SettingsDivider()
                    SettingsValueItem(
                        title = Strings.theme,
                        value = when (state.theme) {
                            Theme.SYSTEM -> Strings.themeSystem
                            Theme.LIGHT -> Strings.themeLight
                            Theme.DARK -> Strings.themeDark
                        },
                        onClick = { eventHandler.onEvent(Preferences.ThemeClicked) },
                    )
                    SettingsDivider()
                    LanguageSettingsItem(state, eventHandler)
                    NotificationSettingsItem(state, eventHandler)
                    // The divider sits inside the condition, so hiding the optional row leaves no
                    // doubled divider between its neighbours.
                    if (optionalSettingsAvailable) {
                        SettingsDivider()
                        OptionalSettingsItem(state, eventHandler)
                    }
                    SettingsDivider()
                    DetailsSettingsItem(state.versionName, eventHandler)
                    SettingsDivider()
                    SupportSettingsItem(eventHandler)
                    SettingsDivider()
                    // The footer row gets only a value and no title. Its click sends
                    // FooterActionClicked.
                    SettingsValueItem(
                        value = Strings.footerAction,
                        onClick = { eventHandler.onEvent(Preferences.FooterActionClicked) },
                    )
                }
            }
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
            item {
                SettingsCard {
                    Column {
                        Text(
                            text = Strings.settingsAbout,
                            modifier = Modifier.padding(
                                start = 16.dp, top = 16.dp, end = 16.dp
                            ),
                            color = AppColors.sectionTitle,
                            style = AppTypography.sectionTitle
                        )
                        LicensesItem(Modifier.fillMaxWidth()) {
                            navigateToLicenses(eventHandler)
                        }
                    }
                }
            }
            // The trailing spacer leaves 16 dp below the about card when the list is scrolled to
            // its end.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
