package info.allerel.player

/** A screen's state that can go back to its starting values. */
abstract class BaseState {
    abstract fun reset(): BaseState
}
