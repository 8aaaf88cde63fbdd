// Stand-in for the event-sync service (SYNC_URL): append with sequence numbers, paged pull, and a
// WebSocket that tells a user's connected clients of new events. Each user's events are kept apart.
// Sync is a paid subscription: append and pull answer 402 (no subscription) for every user of every app
// unless a test's own call puts "appId/userId" into SyncStub.subscribed, which starts empty.
package stubs

import ev.mana.eventsync.core.EventEnvelope
import ev.mana.eventsync.transport.AppendRequest
import ev.mana.eventsync.transport.AppendResponse
import ev.mana.eventsync.transport.AppendedEvent
import ev.mana.eventsync.transport.PullResponse
import ev.mana.eventsync.transport.RejectedEvent
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SyncStub {
    /** "appId/userId" -> the user's events in sequence order. */
    val events = ConcurrentHashMap<String, MutableList<EventEnvelope>>()
    /** "appId/userId" -> open WebSocket sessions of that user's clients. */
    val sockets = ConcurrentHashMap<String, MutableList<DefaultWebSocketServerSession>>()
    /** "appId/userId" of users with a sync subscription for that app; everyone else gets 402. Only tests add. */
    val subscribed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** appId -> the schema hash the server expects; a client sending another gets 422. */
    val schemaHashes = ConcurrentHashMap<String, String>()
    internal var sequence = 0L

    internal fun key(appId: String, user: String) = "$appId/$user"
}

/** The user, or null after answering 401/402/422. */
private suspend fun ApplicationCall.syncUser(appId: String): String? {
    val user = userOr401() ?: return null
    val expected = SyncStub.schemaHashes[appId]
    val sent = request.headers["X-Schema-Hash"]
    return when {
        SyncStub.key(appId, user) !in SyncStub.subscribed -> null.also { respond(HttpStatusCode.PaymentRequired) }
        expected != null && sent != null && sent != expected ->
            null.also { respond(HttpStatusCode.UnprocessableEntity) }
        else -> user
    }
}

fun Route.syncStub() {
    post("/sync/{appId}") {
        val appId = call.parameters["appId"]!!
        val user = call.syncUser(appId) ?: return@post
        val request = call.receive<AppendRequest>()
        val accepted = ArrayList<AppendedEvent>()
        val rejected = ArrayList<RejectedEvent>()
        var added = false
        val log = SyncStub.events.getOrPut(SyncStub.key(appId, user)) { CopyOnWriteArrayList() }
        synchronized(SyncStub) {
            for (e in request.events) {
                val known = log.firstOrNull { it.idempotencyKey == e.idempotencyKey }
                when {
                    known != null -> accepted += AppendedEvent(e.eventId, known.sequenceNumber, e.aggregateId)
                    e.appId != appId || e.attributedToUserId != user ->
                        rejected += RejectedEvent(e.eventId, "FORBIDDEN", "event belongs to another app or user")
                    else -> {
                        val stored = e.copy(sequenceNumber = ++SyncStub.sequence, receivedAt = java.time.Instant.now().toString())
                        log += stored
                        added = true
                        accepted += AppendedEvent(e.eventId, stored.sequenceNumber, e.aggregateId)
                    }
                }
            }
        }
        call.respond(AppendResponse(accepted, rejected, System.currentTimeMillis()))
        if (added) {
            SyncStub.sockets[SyncStub.key(appId, user)].orEmpty().forEach {
                runCatching { it.send(Frame.Text("""{"type":"events-available"}""")) }
            }
        }
    }

    get("/sync/{appId}/pull") {
        val appId = call.parameters["appId"]!!
        val user = call.syncUser(appId) ?: return@get
        val since = call.request.queryParameters["since"]?.toLongOrNull() ?: 0L
        val limit = call.request.queryParameters["limit"]?.toIntOrNull() ?: 100
        val newer = SyncStub.events[SyncStub.key(appId, user)].orEmpty().filter { it.sequenceNumber!! > since }
        val page = newer.take(limit)
        call.respond(PullResponse(page, newer.size > page.size, page.lastOrNull()?.sequenceNumber?.toString()))
    }

    webSocket("/sync/{appId}/ws") {
        val user = call.bearerUser()
            ?: return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "no user"))
        val sessions = SyncStub.sockets.getOrPut(SyncStub.key(call.parameters["appId"]!!, user)) { CopyOnWriteArrayList() }
        sessions += this
        try {
            for (frame in incoming) Unit
        } finally {
            sessions -= this
        }
    }
}
