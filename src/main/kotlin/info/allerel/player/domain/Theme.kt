package info.allerel.player.domain

/** The app's colour theme: as the system, light or dark. */
enum class Theme {
    SYSTEM,
    LIGHT,
    DARK,
}
