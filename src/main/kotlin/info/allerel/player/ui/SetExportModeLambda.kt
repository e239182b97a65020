package info.allerel.player.ui

import info.allerel.player.models.PlayerState

/**
 * Basic lambda class for updating the export mode flag.
 */
internal class SetExportModeLambda(private val value: Boolean) {

    /**
     * Runs the lambda with the given input.
     *
     * @param model State to update
     * @return Updated model with the given value.
     */
    suspend fun runWith(model: PlayerState) =
        model.copy(
            isExportMode = value
        )
}
