package info.allerel.player.ui

import info.allerel.player.models.PlayerState

/**
 * Basic lambda class for updating default model state.
 */
internal class DefaultModelLambda {

    /**
     * Runs the lambda with the given input.
     *
     * @param setup State to update
     * @return Updated model with the flag cleared.
     */
    suspend fun runWith(setup: PlayerState) =
        setup.copy(
            next = false
        )
}
