package info.allerel.player.models

/** What the row of extra controls shows: the volume control, and a spinner in place of the queue. */
data class ExtraControlsState(
    val showVolumeControl: Boolean,
    val isLoading: Boolean,
)

/** The volume dialog's level (0..1), given while the dialog is open. */
data class VolumeDialogData(val level: Float)
