// Stand-in for the servers Zitare calls (snapshot host, auth, quotes API, sync): one small Ktor server on
// 127.0.0.1, started in-process by the tests and by the README's run command. Each part lives in its own file.
package stubs

import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import java.util.concurrent.ConcurrentHashMap

object StubServer {
    /** Access token -> user id, filled by the auth stand-in, read by every part that needs a user. */
    val users = ConcurrentHashMap<String, String>()

    private val url: String by lazy {
        val server = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            install(ContentNegotiation) { json(ev.mana.core.net.manaJson) }
            install(WebSockets)
            routing {
                snapshotStub()
                authStub()
                quotesApiStub()
                syncStub()
            }
        }.start(wait = false)
        val port = kotlinx.coroutines.runBlocking { server.engine.resolvedConnectors().first().port }
        "http://127.0.0.1:$port"
    }

    /**
     * Starts the server once per class loader and points every host setting at it. Robolectric
     * loads these classes anew in its sandbox, so each call re-points the settings at the server
     * whose state the calling test reads.
     */
    fun start(): String = url.also { base ->
        listOf("snapshotUrl", "apiUrl", "authUrl", "syncUrl", "feedbackUrl")
            .forEach { System.setProperty("zitare.$it", base) }
    }
}

/** The user that the request's Bearer token names, or null. */
fun ApplicationCall.bearerUser(): String? =
    request.headers["Authorization"]?.removePrefix("Bearer ")?.let { StubServer.users[it] }
