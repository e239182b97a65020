/*
 * Produces a copy of the player state with the minimize-to-tray flag set to true.
 */
package info.allerel.player.ui

import info.allerel.player.models.PlayerState

internal class EnableMinimizeToTrayLambda {
    suspend operator fun invoke(model: PlayerState): PlayerState = model.copy(minimizeToTray = true)
}
