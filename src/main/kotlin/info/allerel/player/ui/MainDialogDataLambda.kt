package info.allerel.player.ui

import info.allerel.player.AppRoot
import info.allerel.player.models.Preferences
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.models.Track
import org.jetbrains.compose.resources.getString

internal class MainDialogDataLambda {
    suspend fun runWith(input: SettingsScreenState): SettingsScreenState {
        val services = AppRoot.Services
        // Each value is awaited in turn, in this order.
        val title = getString(services.repository.title())
        val artist = getString(services.repository.artist())
        val album = getString(services.repository.album())
        val path = getString(services.repository.path())
        // Read only after all four awaits have finished.
        val strings = Preferences.strings
        // Only the track is replaced; every other field keeps its current value.
        return input.copy(
            mainDialogData = Track(title, artist, album, path, strings = strings)
        )
    }
}
