package info.allerel.player.remote

import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistType
import io.ktor.http.URLBuilder

/**
 * The API's addresses, from a base URL (and the API version segment where a call has one).
 */
object UrlBuilder {
    fun build(baseUrl: String): String = baseUrl.trimEnd('/')

    fun build(baseUrl: String, version: String): String = join(baseUrl, version)

    /** Joins with exactly one slash between the two parts. */
    fun join(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')

    fun businessTypesUrl(baseUrl: String): String = join(baseUrl, "business-types")

    fun musicStylesUrl(baseUrl: String): String = join(baseUrl, "music-styles")

    fun getPlaylistsByTypeUrl(baseUrl: String, version: String, type: PlaylistType): String =
        join(build(baseUrl, version), "playlists/" + type.name.lowercase())

    fun playlistTracksUrl(baseUrl: String, version: String, playlist: PlaylistInfo): String =
        playlistTracksUrl(build(baseUrl, version), playlist.id.toString())

    fun playlistTracksUrl(baseUrl: String, playlistId: String): String = join(baseUrl, "playlists/$playlistId/tracks")

    /** A playlist's fields travel in the query of its own address. */
    fun playlistUrl(baseUrl: String, version: String, playlist: PlaylistInfo): String =
        URLBuilder(join(build(baseUrl, version), "playlists/${playlist.id}")).apply {
            parameters.append("name", playlist.name)
            parameters.append("description", playlist.description)
            parameters.append("type", playlist.type.name)
            parameters.append("active", playlist.isActive.toString())
            playlist.image?.let { parameters.append("image", it) }
        }.buildString()

    /** A new playlist has no id yet (0): the service gives it one. */
    fun playlistsAdd(baseUrl: String, version: String, playlist: PlaylistInfo): String =
        playlistUrl(baseUrl, version, playlist.copy(id = 0))

    fun appVersionsUrl(baseUrl: String): String = join(baseUrl, "app-versions")

    fun loginWithCode(baseUrl: String): String = join(baseUrl, "login-with-code")
}
