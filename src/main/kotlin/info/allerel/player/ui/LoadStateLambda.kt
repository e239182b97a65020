/*
 * Builds a copy of the player state that turns minimize-to-tray off and installs a new selected
 * track whose texts are loaded as string resources. Title, album and path come from resource keys
 * that the store in AppRoot.Services provides. The artist text comes from the pending resource
 * given when the object was built.
 */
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
     * The call suspends while each resource is resolved. The track's source is always the default
     * source from TrackSources, whatever the input state held.
     */
    suspend operator fun invoke(model: PlayerState): PlayerState {
        return model.copy(
            minimizeToTray = false,
            // The texts are read one after another, in this order.
            track = Track(
                title = getString(AppRoot.Services.store.title()),
                artist = getString(pending),
                album = getString(AppRoot.Services.store.album()),
                path = getString(AppRoot.Services.store.path()),
                select = true,
                source = TrackSources.Default.source,
            ),
        )
    }
}
