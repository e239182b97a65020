/*
 * Builds the main player screen. A header switches the playlist type and opens the photo or
 * settings screens, and a line tells what the configuration plays now. Playlists of the chosen
 * type sit beside the tracks of the chosen playlist, with the extra controls below. Playlists show
 * from the local cache first, then from the API, which replaces that type's cached rows; tracks
 * come only from the API. Screen state lives in remembered Compose values, which suspend loaders
 * overwrite from coroutines of the screen's scope. Events from the content components reach one
 * EventHandler.
 */
package info.allerel.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.player.composeapp.generated.resources.Res
import app.player.composeapp.generated.resources.content_images
import app.player.composeapp.generated.resources.content_music
import app.player.composeapp.generated.resources.player_no_content
import app.player.composeapp.generated.resources.player_photo
import app.player.composeapp.generated.resources.player_video
import info.allerel.player.Dimens
import info.allerel.player.Strings
import info.allerel.player.di.CONFIG_SOURCE
import info.allerel.player.domain.ConfigUpdater
import info.allerel.player.domain.ConfigurationUpdater
import info.allerel.player.domain.PhotoEntry
import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.PlaylistInfoRepository
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.repository.PhotoMedia
import info.allerel.player.domain.repository.PhotoRepository
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ConfigEvent
import info.allerel.player.models.ExtraControlsState
import info.allerel.player.models.FileType
import info.allerel.player.models.MediaState
import info.allerel.player.models.NavigationEvents
import info.allerel.player.models.PlaybackItem
import info.allerel.player.models.PlaylistEvents
import info.allerel.player.models.PlaylistInfo
import info.allerel.player.models.PlaylistItem
import info.allerel.player.models.PlaylistType
import info.allerel.player.models.Track
import info.allerel.player.theme.AppColors
import info.allerel.player.theme.AppTypography
import info.allerel.player.ui.components.ExtraControls
import info.allerel.player.ui.components.PlaylistsContent
import info.allerel.player.ui.components.TracksContent
import info.allerel.player.utils.AppLogger
import info.allerel.player.utils.AppStorage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Each load builds a whole new state object, so Compose sees a new value. The defaults describe a
 * first load: loading, with no items and no error.
 */
private class PlaylistsState(
    override val isLoading: Boolean = true,
    override val error: Pair<String?, String?>? = null,
    override val items: List<PlaylistInfo> = emptyList(),
) : MediaState<PlaylistInfo>

/** One playlist's tracks; as a PlaylistItem, its retry reloads that playlist. */
private class TracksState(
    val playlist: PlaylistInfo,
    override val isLoading: Boolean = true,
    override val error: Pair<String?, String?>? = null,
    override val items: List<PlaybackItem> = emptyList(),
) : PlaylistItem(playlist.id.toLong()), MediaState<PlaybackItem>

/**
 * getValue in the header throws for any PlaylistType missing here, and the header asks for every
 * entry.
 */
private val typeNames = mapOf(PlaylistType.MUSIC to Res.string.content_music, PlaylistType.VIDEO to Res.string.player_video, PlaylistType.PHOTO to Res.string.content_images)

/**
 * What the configuration plays now, the playlists of one type (the cached ones at once, then the
 * API's, which replace them in the cache), the tracks of the chosen one, a click on a track plays
 * it; the extra controls below.
 */
@Composable
fun MainScreen(onSettings: () -> Unit, onPhoto: () -> Unit) {
    val api: RemoteApi = koinInject()
    val cache: PlaylistInfoRepository = koinInject()
    // Plays through the TrackPlayer; a failure becomes the player's last error, which settings show.
    val player: PlayerControllerImpl = koinInject()
    val logger: AppLogger = koinInject()
    val updater: ConfigurationUpdater = koinInject()
    val refresher: ConfigUpdater = koinInject()
    val photos: PhotoRepository = koinInject()
    val photoRecord: PhotoRecord = koinInject()
    val scope = rememberCoroutineScope()
    /**
     * Starts at MUSIC, so the playlist effect loads music playlists on the first composition.
     */
    var type by remember { mutableStateOf(PlaylistType.MUSIC) }
    var playlists by remember { mutableStateOf(PlaylistsState()) }
    /**
     * Null while no playlist is chosen, which leaves the tracks pane empty.
     */
    var tracks by remember { mutableStateOf<TracksState?>(null) }
    /**
     * The play job in flight. While it is non-null, ExtraControls shows loading, and a new click
     * cancels it before starting another.
     */
    var playing by remember { mutableStateOf<Job?>(null) }

    /**
     * Shows the cached playlists at once, with loading shown only when the cache holds none. On
     * success, the type's cached rows are deleted, then the new ones saved and stamped with the
     * time; on an error, the cache stays as it was. The cache is then read again, so the list
     * always shows what is stored.
     */
    suspend fun loadPlaylists(type: PlaylistType) {
        val cached = withContext(Dispatchers.IO) { cache.getPlaylistInfos(type) }
        playlists = PlaylistsState(isLoading = cached.isEmpty(), items = cached)
        val result = api.getPlaylistsByType(type)
        if (result is ApiResult.Success) withContext(Dispatchers.IO) {
            cache.deletePlaylistInfoByType(type)
            cache.savePlaylistInfos(result.data)
            cache.savePlaylistTypeUpdatedAt(type, System.currentTimeMillis())
        }
        val stored = withContext(Dispatchers.IO) { cache.getPlaylistInfos(type) }
        // An error shows only when nothing is stored. For example, an API error with 3 cached
        // playlists still lists those 3, with no error.
        playlists = if (result is ApiResult.ApiError && stored.isEmpty()) PlaylistsState(false, result.texts()) else PlaylistsState(false, items = stored)
    }

    /**
     * The loading state goes in first, so the clicked playlist is selected at once; then the API's
     * items or error texts replace it.
     */
    suspend fun loadTracks(playlist: PlaylistInfo) {
        tracks = TracksState(playlist)
        tracks = when (val result = api.getPlaylistItems(playlist)) {
            is ApiResult.Success -> TracksState(playlist, false, items = result.data)
            is ApiResult.ApiError -> TracksState(playlist, false, result.texts())
        }
    }

    // Signed in: the configuration is brought up to date, then the refresher keeps it and tells what
    // plays now; the image tracks of what plays go to the photo screen.
    var now by remember { mutableStateOf<ConfigEvent?>(null) }
    /**
     * Runs once while MainScreen stays in composition. The collector keeps going after refresh
     * returns, until the screen leaves.
     */
    LaunchedEffect(Unit) {
        // UNDISPATCHED runs the collector up to its first suspension right away, so it is already
        // collecting before updateConfiguration is called.
        launch(start = CoroutineStart.UNDISPATCHED) {
            refresher.configEvents.collect { event ->
                now = event
                // Only ConfigUpdated carries tracks; any other event gives an empty list, so
                // nothing is saved or shown.
                val images = (event as? ConfigEvent.ConfigUpdated)?.config?.tracks.orEmpty().filter { it.fileType == FileType.IMAGE }
                // Each image is saved under its id, as the storage folder's path with the file
                // name appended.
                images.forEach { photos.save(it.id, PhotoMedia(AppStorage.directoryPath() + it.fileName, it.isUserTrack)) }
                // Only the first image goes to the photo screen; the rest are only saved.
                images.firstOrNull()?.let { photoRecord.show(PhotoEntry(it.id, it.name)) }
            }
        }
        // The configuration is updated first, then the refresher starts.
        updater.updateConfiguration(CONFIG_SOURCE)
        refresher.refresh()
    }
    /**
     * Re-runs on each type change and cancels a load of the previous type still in flight.
     * Clearing tracks empties the right pane until a playlist of the new type is chosen.
     */
    LaunchedEffect(type) {
        tracks = null
        loadPlaylists(type)
    }
    /**
     * Retry and Refresh reload the current type's playlists. Reload reloads the shown playlist's
     * tracks, and does nothing while none is shown. Every other event is only logged.
     */
    val events = EventHandler { event ->
        when (event) {
            NavigationEvents.Retry, NavigationEvents.Refresh -> scope.launch { loadPlaylists(type) }
            is PlaylistEvents.Reload -> tracks?.let { scope.launch { loadTracks(it.playlist) } }
            else -> logger.log("Событие плеера: $event")
        }
    }

    Column(Modifier.fillMaxSize().background(AppColors.Background.primary())) {
        Row(Modifier.fillMaxWidth().padding(Dimens.Padding.small), verticalAlignment = Alignment.CenterVertically) {
            Text(Strings.getPlayer_title(), color = AppColors.Text.primary(), style = AppTypography.Title.medium())
            PlaylistType.entries.forEach {
                // The selected type is drawn in primary, the others in the secondary content
                // colour.
                TextButton(onClick = { type = it }) {
                    Text(stringResource(typeNames.getValue(it)), color = if (it == type) AppColors.primary else AppColors.Content.secondary)
                }
            }
            // The weight takes the remaining width, so the photo and settings buttons sit at the
            // end.
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onPhoto) { Text(stringResource(Res.string.player_photo)) }
                TextButton(onClick = onSettings) { Text(Strings.getNavbar_settings()) }
            }
        }
        // For ConfigUpdated with scheduleName "Morning", periodName "Weekday", startStr "08:00",
        // endStr "12:00" and tracks A and B, this reads "<schedule title>: Morning · Weekday
        // 08:00–12:00 · A, B". With no tracks, only " · " is appended. Before the first event
        // arrives, the line is empty.
        Text(
            text = when (val event = now) {
                is ConfigEvent.ConfigUpdated -> event.config.item.let { "${Strings.getSchedule_title()}: ${it.scheduleName} · ${it.periodName} ${it.startStr}–${it.endStr}" } +
                    event.config.tracks.joinToString(prefix = " · ") { it.name }
                is ConfigEvent.SlotFlushed -> "${Strings.getAds_title()}: " + event.slot.ads.joinToString { it.name }
                ConfigEvent.NoConfig -> stringResource(Res.string.player_no_content)
                null -> ""
            },
            modifier = Modifier.padding(horizontal = Dimens.Padding.medium),
            color = AppColors.Content.secondary,
            style = AppTypography.Body.medium,
        )
        // Fills the height between the header and the controls, split into two equal panes.
        Row(Modifier.weight(1f).fillMaxWidth()) {
            Box(Modifier.weight(1f).fillMaxHeight()) {
                PlaylistsContent(modifier = Modifier.fillMaxSize(), state = playlists, eventHandler = events) {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // LazyColumn keys must be unique, so two playlists with the same id in one
                        // list would throw.
                        items(playlists.items, key = { it.id }) { playlist ->
                            Entry(playlist.name, playlist.countAndSize, selected = playlist.id.toLong() == tracks?.id) {
                                scope.launch { loadTracks(playlist) }
                            }
                        }
                    }
                }
            }
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // The right pane stays empty while no playlist is chosen.
                tracks?.let { state ->
                    TracksContent(modifier = Modifier.fillMaxSize(), state = state, eventHandler = events) {
                        LazyColumn(Modifier.fillMaxSize()) {
                            items(state.items, key = { it.id }) { item ->
                                Entry(item.name, item.author, selected = false) {
                                    // Cancels the previous play, so only the latest clicked track
                                    // is being played.
                                    playing?.cancel()
                                    playing = scope.launch {
                                        // The file name is the path's last segment: "music/a.wav"
                                        // gives "a.wav", and a path with no slash is used whole.
                                        player.play(Track(item.id, item.name, item.path, item.path.substringAfterLast('/')))
                                        // Reached only when play returns; this turns the loading
                                        // indicator off.
                                        playing = null
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The volume control stays hidden, and loading shows while a play job runs.
        ExtraControls(
            state = ExtraControlsState(showVolumeControl = false, isLoading = playing != null),
            enabled = true,
            eventHandler = events,
        )
    }
}

/**
 * Clickable sits before padding, so the padded area responds to clicks too. A selected row gets
 * the secondary background, and any other row stays transparent.
 */
@Composable
private fun Entry(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) = Row(
    modifier = Modifier.fillMaxWidth()
        .background(if (selected) AppColors.Background.secondary() else Color.Transparent)
        .clickable(onClick = onClick)
        .padding(horizontal = Dimens.Padding.medium, vertical = Dimens.Padding.extraSmall),
    horizontalArrangement = Arrangement.spacedBy(Dimens.Padding.small),
) {
    Text(title, color = AppColors.Text.primary(), style = AppTypography.Body.medium)
    Text(subtitle, color = AppColors.Content.secondary, style = AppTypography.Body.medium)
}
