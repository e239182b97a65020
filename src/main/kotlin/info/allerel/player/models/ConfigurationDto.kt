package info.allerel.player.models

import info.allerel.player.models.configuration.TrackDto
import kotlinx.serialization.Serializable

/**
 * The playback configuration the service serves: the tracks by content type, the playlists, the
 * day schedule, the ads and the domains the files are served from.
 */
@Serializable
data class ConfigurationDto(
    val content: List<ContentSectionDto>,
    val playlists: List<ConfigurationPlaylistDto>,
    val schedule: List<ScheduleDto>,
    val ads: List<AdDto>,
    val domains: List<String>,
)

/** The tracks of one content type ("music", "video", "photo"). */
@Serializable
data class ContentSectionDto(val type: String, val tracks: List<TrackDto>)

/** A playlist and the ids of its tracks. */
@Serializable
data class ConfigurationPlaylistDto(
    val id: Long,
    val name: String,
    val contentType: String,
    val image: String? = null,
    val tracks: List<Long>,
)

/** One day of the schedule; dates are yyyy-MM-dd. */
@Serializable
data class ScheduleDto(
    val scheduleId: Long,
    val scheduleName: String,
    val date: String,
    val dayOfWeek: String,
    val dayOfWeekId: Int,
    val periods: List<SchedulePeriodDto>,
)

/** A period of a day (times HH:mm) and the playlists it plays; its own id and name may override the day's. */
@Serializable
data class SchedulePeriodDto(
    val scheduleId: Long? = null,
    val scheduleName: String? = null,
    val startTimeStr: String,
    val endTimeStr: String,
    val name: String,
    val contentVolume: Int,
    val adsVolume: Int,
    val shuffle: Boolean,
    val musicPlaylistId: Long? = null,
    val videoPlaylistId: Long? = null,
    val photoPlaylistId: Long? = null,
)

@Serializable
data class AdDto(
    val name: String,
    val interruptContent: Boolean,
    val startTimeStr: String,
    val tracks: List<AdTrackDto>,
)

@Serializable
data class AdTrackDto(val date: String, val trackId: Long, val fileType: String? = null)
