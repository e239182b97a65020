/*
 * Downloads the playback configuration from a remote API when the server's version differs from
 * the stored one. It converts the configuration into tracks, playlists, schedule entries and ads
 * and saves them through the local repository. Both public entry points lock a mutex chosen by
 * key, so work for one key runs one call at a time while different keys can proceed in parallel.
 * updateConfiguration fetches the version, then the configuration, saves it and runs content sync,
 * and only then stores the domain and version in preferences. processConfiguration saves a
 * configuration the caller already holds, under the same lock.
 */
package info.allerel.player.domain

import info.allerel.player.models.AccessResult
import info.allerel.player.models.AdItem
import info.allerel.player.models.ConfigurationDto
import info.allerel.player.models.ContentItem
import info.allerel.player.models.ContentType
import info.allerel.player.models.FileType
import info.allerel.player.models.FileTypeDetector
import info.allerel.player.models.LikeStatus
import info.allerel.player.models.Playlist
import info.allerel.player.models.Track
import info.allerel.player.models.configuration.TrackDto
import info.allerel.player.utils.AppLogger
import info.allerel.player.utils.TimeUtils
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConfigurationUpdater(
    private val remoteApi: RemoteConfigApi,
    private val localStorage: ConfigRepository,
    private val preferences: AppPreferences,
    private val contentSync: ContentSynchronizer,
    private val logger: AppLogger
) {

    /**
     * One mutex per key, created on first use and kept for the lifetime of the updater.
     */
    private val mutexes = mutableMapOf<String, Mutex>()
    /**
     * Guards only the mutexes map, which is not thread safe itself; it is held just for the
     * lookup, never during an update.
     */
    private val updateLock = Mutex()

    /**
     * Returns the same Mutex instance for equal keys, so concurrent callers with one key share a
     * lock.
     */
    private suspend fun getMutexFor(key: String): Mutex {
        return updateLock.withLock {
            mutexes.getOrPut(key) { Mutex() }
        }
    }

    /**
     * Обновление конфигурации воспроизведения
     */
    suspend fun updateConfiguration(key: String): AccessResult<Unit> {

        // kotlinx Mutex is not reentrant, so saving is done through saveConfigToLocalDb directly
        // rather than through processConfiguration, which would wait on this same lock forever.
        return getMutexFor(key).withLock {

            logger.log("[$key] Начало обновления конфигурации воспроизведения")

            // Получение текущей версии конфигурации

            var currentVersion = preferences.getVersion()
            // A stored version of 0 means nothing has been saved yet, so any other server version
            // triggers a full download.
            if (currentVersion == 0L) {
                logger.log("[$key] В локальной базе нет сохраненной конфигураци воспоризведение")
            } else {
                logger.log("[$key] В локальной базе есть сохраненная конфигурация воспроизведения с версией: $currentVersion")
            }

            // Запрос версии конфигурации с сервера

            logger.log("[$key] Начинаем запрос версии конфигурации с сервера")

            val versionResult = remoteApi.fetchVersion(preferences.getDevice().code)

            // Example: stored version 5 and server version 7 set currentVersion to 7, which is
            // persisted only after saving succeeds. A Success whose value is not a Long falls
            // through, so the configuration is still downloaded and the old version is written
            // back.
            if (versionResult is AccessResult.Success && versionResult.value is Long) {
                val newVersion = versionResult.value
                // When the versions match, the method returns before touching storage, sync or
                // preferences.
                if (newVersion == currentVersion) {
                    logger.log("[$key] Полученная версия совпадает с текущей, обновление конфигурации не требуется")
                    return@withLock AccessResult.Success(Unit)
                } else {
                    currentVersion = newVersion
                    logger.log("[$key] Получена новая версия конфигурации: $newVersion")
                }
            }

            // The error result is returned to the caller unchanged, and nothing local is modified.
            if (versionResult is AccessResult.Error) {
                logger.log("[$key] Ошибка получения версии конфигурации воспроизведения: ${versionResult.error} - ${versionResult::class.simpleName}")
                return@withLock versionResult
            }

            // Запрос конфигурации с сервера

            logger.log("[$key] Начинаем загрузку конфигурации воспроизведения")

            val configResult = remoteApi.fetchConfig(preferences.getDevice().code)

            if (configResult is AccessResult.Error) {
                logger.log("[$key] Ошибка получения конфигурации воспроизведения: ${configResult.error} - ${configResult::class.simpleName}")
                return@withLock configResult
            }

            // Any result that is not an Error is treated as Success here; any other subtype would
            // make this cast throw.
            val config = (configResult as AccessResult.Success).value

            logger.log("[$key] Конфигурация воспроизведения успешно получена с сервера (версия $currentVersion)")

            // Обновление локальной базы
            if (!saveConfigToLocalDb(key, config)) {
                // Preferences keep the old version, so the next call downloads and tries to save
                // again.
                return@withLock AccessResult.Error.Storage()
            }

            // Sync runs after the new data is saved but before the version is stored. If it
            // throws, the exception leaves the lock, and the version stays unrecorded.
            contentSync.sync()

            // If the domains list is empty, an empty string is stored as the domain.
            preferences.setDomain(config.domains.firstOrNull() ?: "")
            // The version is written last, so it only advances after the save and the sync both
            // complete.
            preferences.setVersion(currentVersion)

            logger.log("[$key] Процесс обновление конфигурации до версии $currentVersion окончен")

            return@withLock AccessResult.Success(Unit)
        }
    }

    /**
     * Returns true only if conversion and saving both succeeded.
     */
    suspend fun processConfiguration(key: String, config: ConfigurationDto): Boolean {
        return getMutexFor(key).withLock {
            saveConfigToLocalDb(key, config)
        }
    }

    private suspend fun saveConfigToLocalDb(key: String, config: ConfigurationDto): Boolean {

        // Any exception from conversion or from the repository is logged and turned into false
        // instead of propagating.
        return try {

            logger.log("[$key] Сохранение конфигурация в локальную базу данных")

            // All four lists are built before the single save call, so a conversion failure writes
            // nothing to storage.
            val tracks: List<Track> = config.toTracks()
            val playlists: List<Playlist> = config.toPlaylists()
            val schedules: List<ContentItem> = config.toSchedules()
            val ads: List<AdItem> = config.toAds()

            localStorage.save(key, tracks, playlists, schedules, ads)

            logger.log("[$key] Конфигурация воспроизведения успешно сохранена в локальную базу данных")

            true

        } catch (e: Exception) {

            logger.log("[$key] Ошибка сохранения конфигурации в базу данных: $e")

            false
        }
    }

    /**
     * Преобразует конфигурацию в список треков
     */
    private fun ConfigurationDto.toTracks(): MutableList<Track> {

        val result = mutableListOf<Track>()

        // Each section's content type applies to every track listed in it.
        for (contentSection in this.content) {

            val contentType = ContentType.from(contentSection.type)

            for (trackDto in contentSection.tracks) {

                val id = trackDto.id
                val path = trackDto.path
                val name = trackDto.name
                val author = trackDto.author
                val cover = trackDto.image
                val md5 = trackDto.md5
                val fileSize = trackDto.fileSizeBytes
                // A missing shop id becomes 0.
                val shopId = trackDto.shopId ?: 0L
                val isUser = trackDto.uploadedByUser
                val liked = LikeStatus.from(trackDto.liked)
                val fileName = trackDto.getFileName()
                val extension = ""
                // The file type is detected from the track path.
                val fileType = FileTypeDetector.detect(trackDto.path)

                result += Track(
                    id = id,
                    name = name,
                    path = path,
                    fileName = fileName,
                    extension = extension,
                    author = author,
                    image = cover,
                    md5 = md5,
                    contentType = contentType,
                    fileType = fileType,
                    fileSizeBytes = fileSize,
                    shopId = shopId,
                    isUserTrack = isUser,
                    liked = liked,
                    offline = false
                )
            }
        }
        return result
    }

    /**
     * Извлекает имя файла из пути трека
     */
    private fun TrackDto.getFileName(): String {
        // Takes the text after the last slash: "music/a/song.mp3" gives "song.mp3", a path with no
        // slash gives the whole path, and a trailing slash gives an empty string.
        return this.path.split("/").last()
    }

    /**
     * Преобразует конфигурацию в список плейлистов
     */
    private fun ConfigurationDto.toPlaylists(): MutableList<Playlist> {

        val playlists = mutableListOf<Playlist>()

        for (playlistDto in this.playlists) {

            val id = playlistDto.id
            val name = playlistDto.name
            val contentType = ContentType.from(playlistDto.contentType)
            val cover = playlistDto.image
            // The playlist's track list is passed through as it is, without checking it against
            // the converted tracks.
            val tracks = playlistDto.tracks

            playlists += Playlist(
                type = contentType,
                id = id,
                image = cover,
                name = name,
                tracks = tracks
            )
        }

        return playlists
    }

    /**
     * Преобразует конфигурацию в список расписания
     */
    private fun ConfigurationDto.toSchedules(): MutableList<ContentItem> {

        val schedule = mutableListOf<ContentItem>()

        for (scheduleDto in this.schedule) {

            val scheduleId = scheduleDto.scheduleId
            val scheduleName = scheduleDto.scheduleName
            val date = scheduleDto.date
            val dayOfWeek = scheduleDto.dayOfWeek
            val dayOfWeekId = scheduleDto.dayOfWeekId

            // Each period produces one ContentItem, so a schedule day with no periods adds
            // nothing.
            for (periodDto in scheduleDto.periods) {

                // The period's own id and name win when non-null; otherwise the enclosing
                // schedule's values are used.
                val id = periodDto.scheduleId ?: scheduleId
                val name = periodDto.scheduleName ?: scheduleName

                val start = periodDto.startTimeStr
                val end = periodDto.endTimeStr

                // Both epochs are computed by TimeUtils.toEpoch from the schedule date and the
                // period's time string; the end call passes an extra true argument that the start
                // call does not.
                schedule += ContentItem(
                    id = id,
                    scheduleName = name,
                    date = date,
                    dayOfWeek = dayOfWeek,
                    dayOfWeekId = dayOfWeekId,
                    periodName = periodDto.name,
                    startStr = start,
                    endStr = end,
                    start = TimeUtils.toEpoch(date, start),
                    end = TimeUtils.toEpoch(date, end, true),
                    contentVolume = periodDto.contentVolume,
                    adsVolume = periodDto.adsVolume,
                    shuffle = periodDto.shuffle,
                    musicPlaylistId = periodDto.musicPlaylistId,
                    videoPlaylistId = periodDto.videoPlaylistId,
                    photoPlaylistId = periodDto.photoPlaylistId
                )
            }
        }

        return schedule
    }

    /**
     * Преобразует конфигурацию в список рекламы
     */
    private fun ConfigurationDto.toAds(): MutableList<AdItem> {

        val ads: MutableList<AdItem> = mutableListOf()

        for (item in this.ads) {
            // Each track in an ad block becomes its own AdItem, repeating the block's name,
            // interrupt flag and start time.
            for (trackDto in item.tracks) {

                val name = item.name
                val interruptContent = item.interruptContent
                val startTimeStr = item.startTimeStr
                val date = trackDto.date
                // The epoch combines the track's date with the block's start time string.
                val startEpoch = TimeUtils.toEpoch(trackDto.date, item.startTimeStr)
                val adTrackId = trackDto.trackId
                // An explicit fileType on the track takes precedence; otherwise the type is
                // detected from the ad block's name.
                val fileType = if (trackDto.fileType == null) {
                    FileTypeDetector.detect(item.name)
                } else {
                    FileType.from(trackDto.fileType)
                }

                ads += AdItem(
                    name = name,
                    interruptContent = interruptContent,
                    startTimeStr = startTimeStr,
                    date = date,
                    startEpoch = startEpoch,
                    adTrackId = adTrackId,
                    type = fileType
                )
            }
        }
        return ads
    }
}
