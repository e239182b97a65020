package info.allerel.player.ui.settings

/** The equalizer's band levels. */
data class EqualizerData(val bands: List<Float>)
