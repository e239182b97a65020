package info.allerel.player.domain

import info.allerel.player.models.ConfigEvent
import info.allerel.player.models.RemoteConfig
import kotlinx.coroutines.flow.SharedFlow

/** Keeps the configuration to play at this moment and tells its listeners through [configEvents]. */
interface ConfigUpdater {
    val configEvents: SharedFlow<ConfigEvent>

    fun refresh(force: Boolean = false)

    /** The configurations of every schedule item. */
    suspend fun fetchConfigs(force: Boolean): List<RemoteConfig>

    fun stop()
}
