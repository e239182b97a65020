package info.allerel.player.ui

import info.allerel.player.models.PlayerState

/**
 * Basic lambda class for updating integer state.
 */
internal class IntUpdateLambda(private val value: Int) {

    /**
     * Runs the lambda with the given input.
     *
     * @param setup State to update
     * @return Updated model with the given value.
     */
    suspend fun runWith(setup: PlayerState) =
        setup.copy(
            lastDisplayedPairIndex = value
        )
}
