/*
 * Plays one track as a suspend call and reports the outcome as a Kotlin Result.
 */
package info.allerel.player.domain

import info.allerel.player.models.Track

interface TrackPlayer {
    suspend fun play(track: Track): Result<Unit>
}
