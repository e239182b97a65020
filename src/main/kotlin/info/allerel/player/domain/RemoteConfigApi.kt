/*
 * Puts each configuration call of RemoteApi into an AccessResult, so callers deal with a single
 * result type.
 */
package info.allerel.player.domain

import info.allerel.player.models.AccessResult
import info.allerel.player.models.ApiResult
import info.allerel.player.models.ConfigurationDto

/** The configuration calls of the API for a device [code], as AccessResult. */
class RemoteConfigApi(private val api: RemoteApi) {
    /**
     * Only the version number comes back, not the configuration.
     */
    suspend fun fetchVersion(code: String): AccessResult<Long> = api.getConfigurationVersion(code).toAccessResult()

    suspend fun fetchConfig(code: String): AccessResult<ConfigurationDto> = api.getConfiguration(code).toAccessResult()

    /**
     * Success carries its data over, and an ApiError is kept whole as the Error's content.
     */
    private fun <T> ApiResult<T>.toAccessResult(): AccessResult<T> = when (this) {
        is ApiResult.Success -> AccessResult.Success(data)
        is ApiResult.ApiError -> AccessResult.Error(this)
    }
}
