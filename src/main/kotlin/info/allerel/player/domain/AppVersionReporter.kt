/*
 * Sends the configured device id, model and API config to the backend and logs the outcome. A
 * success is logged only when its payload is Unit, and an API error is logged with the result's
 * string form.
 */
package info.allerel.player.domain

import info.allerel.player.AppConfig
import info.allerel.player.models.ApiResult
import info.allerel.player.utils.AppLogger

class AppVersionReporter(
    private val api: RemoteApi,
    private val config: AppConfig,
    private val logger: AppLogger
) {

    suspend fun sendAppVersion() {
        val result = api.saveDeviceInfo(config.deviceId, config.deviceModel, config.apiConfig)
        // This when is a statement with no else branch, so a result of any other type is ignored
        // without logging.
        when (result) {
            is ApiResult.Success<*> -> {
                if (result.data is Unit) {
                    logger.info("Успешная отправка версии приложения")
                }
            }

            is ApiResult.ApiError -> {
                logger.info("Ошибка отправки версии приложения: $result")
            }
        }
    }
}
