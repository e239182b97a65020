package info.allerel.player.ui

import info.allerel.player.domain.AppSettings
import info.allerel.player.domain.AppSettingsStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The stored settings, as they change. */
interface SettingsRepo {
    val settingsFlow: Flow<AppSettings>
}

/** The settings of [store]: each update is stored, then handed to the collectors. */
class SettingsRepoImpl(private val store: AppSettingsStore = AppSettingsStore()) : SettingsRepo {
    private val settings = MutableStateFlow(store.load())
    override val settingsFlow: StateFlow<AppSettings> = settings.asStateFlow()

    @Synchronized
    fun update(change: (AppSettings) -> AppSettings) {
        val changed = change(settings.value)
        store.save(changed)
        settings.value = changed
    }
}
