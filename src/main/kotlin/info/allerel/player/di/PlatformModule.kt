/*
 * Wires the desktop's own implementations into a Koin module that main installs alongside
 * appModule. Each single is built lazily on its first request and then reused. Each get() is
 * resolved by type from either module. Some entries are also bound to an interface, so the class
 * and the interface give the same object.
 */
package info.allerel.player.di

import info.allerel.player.ApiConfig
import info.allerel.player.AppConfig
import info.allerel.player.Platform
import info.allerel.player.StartInfo
import info.allerel.player.cache.CachePlaylistRepository
import info.allerel.player.cache.DriverFactory
import info.allerel.player.domain.AppPreferences
import info.allerel.player.domain.ConfigRefresher
import info.allerel.player.domain.ConfigRepository
import info.allerel.player.domain.ConfigUpdater
import info.allerel.player.domain.ConfigurationUpdater
import info.allerel.player.domain.ContentLoader
import info.allerel.player.domain.ContentSynchronizer
import info.allerel.player.domain.PhotoRecord
import info.allerel.player.domain.PlaylistInfoRepository
import info.allerel.player.domain.Preferences
import info.allerel.player.domain.RemoteConfigApi
import info.allerel.player.domain.SessionStore
import info.allerel.player.domain.repository.PhotoRepository
import info.allerel.player.logging.FileLogger
import info.allerel.player.models.Capabilities
import info.allerel.player.ui.PlayerController
import info.allerel.player.ui.PlayerControllerImpl
import info.allerel.player.ui.SettingsChanges
import info.allerel.player.ui.SettingsRepo
import info.allerel.player.ui.SettingsRepoImpl
import info.allerel.player.ui.SettingsViewModel
import info.allerel.player.ui.settings.EqualizerData
import info.allerel.player.utils.AppLogger
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.dsl.bind
import org.koin.dsl.module

/** What appModule and the screens ask of the desktop: the device, storage, log and state holders. */
fun platformModule(startInfo: StartInfo) = module {
    // Every request for StartInfo gets the instance built from main's arguments.
    single { startInfo }
    single {
        // When the local host name cannot be resolved, the device id falls back to "desktop".
        val host = runCatching { InetAddress.getLocalHost().hostName }.getOrDefault("desktop")
        // The other AppConfig fields keep their defaults, so the API hosts are the built-in ones.
        AppConfig(
            deviceId = host,
            deviceModel = "${System.getProperty("os.name")} ${System.getProperty("os.arch")}",
            apiConfig = ApiConfig(startInfo.versionName()),
        )
    }
    // bind registers this same instance under SettingsRepo; main asks for SettingsRepoImpl
    // directly and gets it too.
    single { SettingsRepoImpl() } bind SettingsRepo::class
    single { PlayerControllerImpl(get()) } bind PlayerController::class
    single { SettingsViewModel(get(), get()) }
    // The desktop offers its platform settings (autorun, outputs, tray); it has no equalizer.
    single { Platform(isAvailable = true, versionName = startInfo.versionName()) }
    single { Capabilities<EqualizerData>(false) }
    single { SettingsChanges(get(), get(), get(), get(), get()) }
    single { Preferences(get()) }
    // SessionStore resolves to the Preferences single rather than a second instance, so the token
    // that setAuthToken stores is the one the API client reads.
    single<SessionStore> { get<Preferences>() }
    single<AppLogger> { FileLogger(CoroutineScope(SupervisorJob() + Dispatchers.IO)) }
    single<PlaylistInfoRepository> { CachePlaylistRepository(DriverFactory()) }
    single { PhotoRecord() }
    single { PhotoRepository() }
    single { ConfigRepository() }
    // AppPreferences gets the SessionStore above, and its AppSettingsStore keeps its default file.
    single { AppPreferences(get()) }
    single { RemoteConfigApi(get()) }
    single { ContentSynchronizer(get(), get(), get(), get()) }
    single { ContentLoader(get()) }
    single { ConfigurationUpdater(get(), get(), get(), get(), get()) }
    // The refresher keeps its configuration under CONFIG_SOURCE and runs on its own
    // Default-dispatcher scope, apart from the IO scopes used above.
    single<ConfigUpdater> { ConfigRefresher(CONFIG_SOURCE, get(), CoroutineScope(SupervisorJob() + Dispatchers.Default), get(), get(), get(), get()) }
}

/** The key the playback configuration is stored and refreshed under. */
const val CONFIG_SOURCE = "main"
