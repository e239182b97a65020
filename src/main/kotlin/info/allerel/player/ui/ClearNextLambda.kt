package info.allerel.player.ui

import info.allerel.player.models.PlayerState

/**
 * Basic lambda class for clearing the next flag.
 */
internal class ClearNextLambda {

    /**
     * Runs the lambda with the given input.
     *
     * @param model State to update
     * @return Updated model with the flag cleared.
     */
    suspend fun runWith(model: PlayerState) =
        model.copy(
            next = false
        )
}
