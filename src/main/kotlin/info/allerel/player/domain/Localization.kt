package info.allerel.player.domain

/** The language the API answers in; [value] is its code. */
enum class Localization(val value: String) {
    RU("ru"),
}
