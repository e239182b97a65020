package info.allerel.player.remote

import info.allerel.player.AppConfig
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.models.AppVersionsDto
import info.allerel.player.models.BusinessTypeMapper
import info.allerel.player.models.CertificateDto
import info.allerel.player.models.ConfigurationDto
import info.allerel.player.models.ConfirmationCodeDto
import info.allerel.player.models.LikeActionResultDto
import info.allerel.player.models.LikeStatus
import info.allerel.player.models.LikeStatusMapper
import info.allerel.player.models.ListBusinessTypeDto
import info.allerel.player.models.ListMusicStylesDto
import info.allerel.player.models.MusicStyleMapper
import info.allerel.player.models.PlaybackObjectMapper
import info.allerel.player.models.PlaylistMapper
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.ResponseConfigurationDto
import info.allerel.player.models.ResponseDto
import info.allerel.player.models.ResponseListTracksInfoDto
import info.allerel.player.models.ResponsePlaylistsInfoDto
import info.allerel.player.models.SignUpResultDto
import info.allerel.player.models.TrackMapper
import info.allerel.player.models.VersionResponseDto
import info.allerel.player.utils.AppLogger
import io.ktor.client.HttpClient

// Talks to the remote service; the helpers below turn response DTOs into domain values
// or discard them.
class RemoteRepository(
    private val httpClient: HttpClient,
    private val session: SessionStore,
    private val logger: AppLogger,
    private val errorReporter: ErrorReporter,
    private val config: AppConfig,
) : RemoteApi {

    /**
     * These helpers read only their argument and no repository state, so one copy serves every
     * instance.
     */
    companion object {
        // Responses whose body carries nothing the caller needs.
        private fun discardResponse(dto: ResponseDto) {}
        /**
         * Ignores its argument and returns Unit, like the other discard helpers.
         */
        private fun discardDeleteResponse(dto: ResponseDto) {}
        private fun toConfirmationCode(dto: ConfirmationCodeDto): String = dto.code
        /**
         * Returns a Pair with the playback object first and the token second, so callers that
         * destructure it must keep that order.
         */
        private fun toSignUpResult(dto: SignUpResultDto) =
            PlaybackObjectMapper.toPlaybackObject(dto.playbackObject) to dto.token
        private fun toBusinessTypes(dto: ListBusinessTypeDto) =
            dto.types.map { BusinessTypeMapper.toBusinessType(it) }
        private fun toMusicStyles(dto: ListMusicStylesDto) =
            dto.styles.map { MusicStyleMapper.toMusicStyle(it) }
        private fun toVersion(dto: VersionResponseDto): Long = dto.version
        private fun toConfiguration(dto: ResponseConfigurationDto): ConfigurationDto = dto.configuration
        private fun toCertificateUrl(dto: CertificateDto): String = dto.url
        /**
         * Every playlist in the response is tagged with the same caller-supplied type. An empty
         * list maps to an empty list.
         */
        private fun toPlaylists(type: PlaylistType, dto: ResponsePlaylistsInfoDto) =
            dto.playlists.map { PlaylistMapper.toPlaylist(it, type) }
        /**
         * map keeps the response's order and size, one track per entry.
         */
        private fun toTracks(dto: ResponseListTracksInfoDto) =
            dto.tracks.map { TrackMapper.toTrack(it) }
        private fun discardUpdateResponse(dto: ResponseDto) {}
        private fun discardSendResponse(dto: ResponseDto) {}
        private fun toLikeStatus(dto: LikeActionResultDto): LikeStatus = LikeStatusMapper.toLikeStatus(dto.likeStatus)
        private fun discardRemoveResponse(dto: ResponseDto) {}
        private fun discardStatusResponse(dto: ResponseDto) {}
        /**
         * Hands back the transport DTO unchanged, so callers depend on its shape directly.
         */
        private fun toAppVersions(dto: AppVersionsDto): AppVersionsDto = dto
    }
}
