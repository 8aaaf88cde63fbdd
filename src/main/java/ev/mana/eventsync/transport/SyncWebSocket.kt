package ev.mana.eventsync.transport

import ev.mana.core.auth.AuthClient
import ev.mana.core.net.manaHttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.websocket.Frame
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Live channel on which the sync service announces new events. */
interface SyncWebSocket {
    fun start()
    fun stop()
}

/**
 * Holds a WebSocket to `<baseUrl>/sync/<appId>/ws` (Bearer token of [auth]) open in [scope]; every
 * message from the server calls [onSyncAvailable]; [stop] closes it.
 */
class KtorSyncWebSocket(
    baseUrl: String,
    private val appId: String,
    private val auth: AuthClient,
    private val scope: CoroutineScope,
    private val onSyncAvailable: () -> Unit,
) : SyncWebSocket {
    private val url = baseUrl.trimEnd('/').replaceFirst("http", "ws")
    private val http = manaHttpClient(OkHttp.create())
    private var job: Job? = null

    override fun start() {
        if (job != null) return
        job = scope.launch {
            try {
                val token = auth.freshAccessToken()
                http.webSocket("$url/sync/$appId/ws", { header(HttpHeaders.Authorization, "Bearer $token") }) {
                    for (frame in incoming) if (frame is Frame.Text) onSyncAvailable()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Without the socket the poll timer still pulls.
            }
        }
    }

    override fun stop() {
        job?.cancel()
        job = null
        http.close()
    }
}
