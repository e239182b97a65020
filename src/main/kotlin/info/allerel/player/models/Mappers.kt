/*
 * Converts the decoded API payloads into the program's models field by field, and a playlist item
 * back into the body that is sent. The mappers keep no state. The top-level toPlaybackObject
 * delegates to PlaybackObjectMapper, so both give the same result.
 */
package info.allerel.player.models

import java.util.Locale

// From the wire shapes to the program's models, and back for what is sent.

object PlaybackObjectMapper {
    fun toPlaybackObject(dto: PlaybackObjectDto): PlaybackObject = PlaybackObject(
        objectId = dto.objectId,
        objVisInfoViewer = ObjectVisInfo(dto.objVisInfoViewer.operatorCode, dto.objVisInfoViewer.operatorName),
        otd = dto.otd,
    )
}

object BusinessTypeMapper {
    fun toBusinessType(dto: BusinessTypeDto): BusinessType = BusinessType(dto.id, dto.name)
}

object MusicStyleMapper {
    fun toMusicStyle(dto: MusicStyleDto): MusicStyle = MusicStyle(dto.id, dto.name)
}

/**
 * The size is shown in mebibytes (bytes / 1048576) with one decimal, and Locale.ROOT keeps a dot
 * as the separator on any system. Example: 12 tracks and 3670016 bytes give "12 · 3.5 MB".
 */
object PlaylistMapper {
    /** The reply does not say the type; the caller's request does. */
    fun toPlaylist(dto: PlaylistInfoDto, type: PlaylistType): PlaylistInfo = PlaylistInfo(
        id = dto.id,
        name = dto.name,
        isActive = dto.isActive,
        description = dto.description,
        tracksCount = dto.tracksCount,
        image = dto.image,
        contentSizeBytes = dto.contentSizeBytes,
        countAndSize = "${dto.tracksCount} · ${"%.1f".format(Locale.ROOT, dto.contentSizeBytes / 1048576.0)} MB",
        type = type,
    )
}

object TrackMapper {
    /**
     * The id goes to the PlaylistItem base, so the track can be added to another playlist.
     */
    fun toTrack(dto: TrackInfoDto): PlaybackItem = PlaybackItem(dto.id, dto.name, dto.author, dto.path, dto.fileSizeBytes)
}

object LikeStatusMapper {
    fun toLikeStatus(value: Int): LikeStatus = LikeStatus.from(value)
}

object PlaylistItemMapper {
    /**
     * Only the id is sent; the item's other fields stay behind.
     */
    fun toDto(item: PlaylistItem): PlaylistItemDto = PlaylistItemDto(item.id)
}

fun toServer(dto: ServerDto): Server = Server(dto.name, dto.url)

fun toSettings(dto: ServerSettingsDto): ServerConfig = ServerConfig(dto.requestTimeoutMillis, dto.updateIntervalMinutes)

fun toPlaybackObject(dto: PlaybackObjectDto): PlaybackObject = PlaybackObjectMapper.toPlaybackObject(dto)
