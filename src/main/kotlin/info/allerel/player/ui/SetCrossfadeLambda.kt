/*
 * Copies the player state, setting crossfade to the flag passed to the constructor and always
 * turning minimize-to-tray off.
 */
package info.allerel.player.ui

import info.allerel.player.models.PlayerState

internal class SetCrossfadeLambda(
    private val enabled: Boolean,
) {
    suspend operator fun invoke(model: PlayerState): PlayerState =
        model.copy(minimizeToTray = false, useCrossfade = enabled)
}
