package info.allerel.player.ui

import info.allerel.player.AppRoot
import info.allerel.player.models.PlayerState
import info.allerel.player.models.Track
import info.allerel.player.models.TrackSources

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

internal class LoadStateLambda(
    private val pending: StringResource,
) {
    /**
     * Replaces the whole track, so nothing from the previous track is carried over.
     */
    suspend operator fun invoke(model: PlayerState): PlayerState {
        // Values are read one after another, in this order
        val firstVal = getString(AppRoot.Services.store.loadFirst())
        val second = getString(pending)
        val third = getString(AppRoot.Services.store.loadSecond())
        val fourth = getString(AppRoot.Services.store.loadThird())

        // The new track always has select set to true and the default source, and minimizeToTray
        // is cleared.
        return model.copy(
            minimizeToTray = false,
            track = Track(
                page = firstVal,
                hulu = second,
                birds = third,
                whale = fourth,
                select = true,
                source = TrackSources.Default.source as TrackSource,
            ),
        )
    }
}
