/*
 * Produces a copy of the player state with the autorun flag set to true.
 */
package info.allerel.player.ui

import info.allerel.player.models.PlayerState

internal class EnableAutorunLambda {
    suspend operator fun invoke(model: PlayerState): PlayerState = model.copy(autorun = true)
}
