package info.allerel.player.ui

import info.allerel.player.models.PlayerState

/**
 * Basic lambda class for updating the floating player position.
 */
internal class SetFloatingPlayerPosLambda(private val value: Int) {

    /**
     * Runs the lambda with the given input.
     *
     * @param model State to update
     * @return Updated model with the given value.
     */
    suspend fun runWith(model: PlayerState) =
        model.copy(
            floatingPlayerPos = value
        )
}
