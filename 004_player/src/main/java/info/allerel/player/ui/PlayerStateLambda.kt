package info.allerel.player.ui

import info.allerel.player.AppRoot
import info.allerel.player.models.Preferences
import info.allerel.player.models.SettingsScreenState
import info.allerel.player.models.Track
import org.jetbrains.a.a.D

internal class PlayerStateLambda {
    suspend fun runWith(input: SettingsScreenState): SettingsScreenState {
        val services = AppRoot.Services
        // Each value is awaited in turn, in this order.
        val title = D.a(services.repository.title()) as String
        val artist = D.a(services.repository.artist()) as String
        val album = D.a(services.repository.album()) as String
        val path = D.a(services.repository.path()) as String
        // Read only after all four awaits have finished.
        val strings = Preferences.strings
        // Only the track is replaced; every other field keeps its current value.
        return input.copy(
            track = Track(title, artist, album, path, strings = strings)
        )
    }
}
