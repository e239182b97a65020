/*
 * Copies the player state, setting auto-play on app start to the flag passed to the constructor.
 */
package info.allerel.player.ui

import info.allerel.player.models.PlayerState

internal class SetAutoPlayOnAppStartLambda(
    private val enabled: Boolean,
) {
    suspend operator fun invoke(model: PlayerState): PlayerState = model.copy(autoPlayOnAppStart = enabled)
}
