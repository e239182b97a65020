/*
 * Declares the suspend calls the player makes to its backend. They cover server discovery,
 * confirmation codes and sign-up, configuration, playlists, search, likes, device info, version
 * lookup and logout. Each call reports its outcome as an ApiResult, which callers branch on, as
 * AppVersionReporter does. Calls that take a Localization default to RU.
 */
package info.allerel.player.domain

import info.allerel.player.ApiConfig
import info.allerel.player.models.ApiResult
import info.allerel.player.models.AppVersionsDto
import info.allerel.player.models.BusinessType
import info.allerel.player.models.ConfigurationDto
import info.allerel.player.models.LikeRequest
import info.allerel.player.models.LikeStatus
import info.allerel.player.models.MusicStyle
import info.allerel.player.models.PlaybackItem
import info.allerel.player.models.PlaybackObject
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistItem
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.Server
import info.allerel.player.models.ServerConfig
import io.ktor.util.date.getTimeMillis

interface RemoteApi {
    /**
     * A single success carries both the server list and the server config together.
     */
    suspend fun getServers(): ApiResult<Pair<List<Server>, ServerConfig>>
    suspend fun getBusinessTypes(localization: Localization = Localization.RU): ApiResult<List<BusinessType>>
    suspend fun getMusicStyles(localization: Localization = Localization.RU): ApiResult<List<MusicStyle>>
    suspend fun sendConfirmationCode(
        phone: String,
        localization: Localization = Localization.RU
    ): ApiResult<String>
    suspend fun signUp(
        businessTypeId: String,
        musicStyleId: String,
        localization: Localization = Localization.RU
    ): ApiResult<Pair<PlaybackObject, String>>
    suspend fun confirmCode(phone: String, code: String, sessionId: String): ApiResult<String>


    /**
     * The timestamp default is evaluated on each call, so the current time in milliseconds is sent
     * as a string unless the caller passes one.
     */
    suspend fun getConfigurationVersion(sessionId: String, timestamp: String = getTimeMillis().toString()): ApiResult<Long>
    /**
     * Here localization is a plain String defaulting to the RU value, unlike the Localization enum
     * the other calls take, so any string is accepted.
     */
    suspend fun getConfiguration(sessionId: String, timestamp: String = getTimeMillis().toString(), localization: String = Localization.RU.value): ApiResult<ConfigurationDto>

    suspend fun getCertificateUrl(sessionId: String, localization: Localization = Localization.RU): ApiResult<String>

    suspend fun getPlaylistsByType(type: PlaylistType, localization: Localization = Localization.RU): ApiResult<List<PlaylistInfo>>

    suspend fun getPlaylistItems(playlist: PlaylistInfo): ApiResult<List<PlaybackItem>>

    suspend fun updatePlaylist(playlist: PlaylistInfo): ApiResult<Unit>
    suspend fun addPlaylist(playlist: PlaylistInfo): ApiResult<Unit>
    suspend fun deletePlaylist(id: Long): ApiResult<Unit>

    suspend fun getPlaybackObjects(id: String, filter: String): ApiResult<List<PlaybackObject>>
    suspend fun searchTracks(query: String, category: String): ApiResult<List<PlaybackObject>>
    suspend fun getLikeStatus(entityType: LikeRequest, entityId: Long): ApiResult<LikeStatus>
    suspend fun addTracksToPlaylist(playlistId: String, tracks: List<PlaylistItem>): ApiResult<Unit>
    suspend fun removeLikedTracks(tracks: List<Long>): ApiResult<Unit>

    suspend fun saveDeviceInfo(deviceId: String, deviceModel: String, config: ApiConfig): ApiResult<Unit>
    /**
     * A success may carry null, so callers must handle a missing AppVersionsDto separately from an
     * error.
     */
    suspend fun getAppVersion(): ApiResult<AppVersionsDto?>

    suspend fun logout(): ApiResult<Unit>
}
