package info.allerel.player

/**
 * Where the API is and who this device is. The program's start builds it; the hosts given here are
 * the defaults, and the `player.api` setting sends every request elsewhere (see HttpClientFactory).
 */
class AppConfig(
    val deviceId: String,
    val deviceModel: String,
    val apiConfig: ApiConfig,
    val isTest: Boolean = false,
    // With a vertical id the API host is the id followed by serverPostfix; without one, defaultUrl.
    val verticalId: String = "",
    val defaultUrl: String = "https://player-api.example",
    val serverPostfix: String = ".player-api.example",
    val basePostfix: String = "/api/player/v1",
    val rpcGatewayBaseUrl: String = "https://rpc.player-api.example/gateway",
    // Sent as the token header of the calls that go through the gateway.
    val rpcGatewayEndpoint: String = "player",
)
