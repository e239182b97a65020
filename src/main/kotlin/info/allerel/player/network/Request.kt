package info.allerel.player.network

/** A request's settings: its time limit in milliseconds. */
class Request(val timeoutMillis: Long)
