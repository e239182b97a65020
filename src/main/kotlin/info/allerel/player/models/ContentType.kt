package info.allerel.player.models

/** The kind of content a configuration section or playlist holds: the playlist types. */
typealias ContentType = PlaylistType
