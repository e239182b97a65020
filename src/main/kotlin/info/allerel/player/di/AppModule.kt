/*
 * Builds the app's Koin graph, in which every binding is a single instance shared for the app's
 * lifetime. The HTTP client feeds the remote repository, and that repository also serves the
 * version reporter. The session store, logger and config are fetched with get() but are not
 * declared here, so another loaded module must provide them or resolution fails when the binding
 * is first used.
 */
package info.allerel.player.di

import info.allerel.player.domain.AppVersionReporter
import info.allerel.player.domain.ErrorReporter
import info.allerel.player.domain.EventBusImpl
import info.allerel.player.domain.RemoteApi
import info.allerel.player.domain.TrackPlayer
import info.allerel.player.remote.HttpClientFactory
import info.allerel.player.remote.JavaSoundOutput
import info.allerel.player.remote.RemoteRepository
import info.allerel.player.remote.SoundOutput
import info.allerel.player.remote.TrackPlayerImpl
import io.ktor.client.HttpClient
import org.koin.dsl.bind
import org.koin.dsl.module

val appModule = module {
    single<HttpClient> { HttpClientFactory.create() }
    single<RemoteApi> {
        RemoteRepository(
            httpClient = get(),
            sessionStore = get(),
            logger = get(),
            errorReporter = get(),
            config = get()
        )
    }
    // Registered under both its own type and SoundOutput, so either lookup returns the same
    // instance.
    single { JavaSoundOutput() } bind SoundOutput::class
    single<TrackPlayer> { TrackPlayerImpl(get(), get(), get(), get()) }
    single {
        AppVersionReporter(
            api = get<RemoteApi>(),
            config = get(),
            logger = get(),
        )
    }
    // Bound only as ErrorReporter, so lookups for EventBusImpl itself, with its events flow and
    // setEnabled, do not resolve from this declaration.
    single<ErrorReporter> { EventBusImpl() }
}
