/*
 * Implements SyncTransport over a Ktor HttpClient. append posts a batch of envelopes and pull
 * reads events after a cursor. Both go through send, which attaches a bearer token and the default
 * headers, and then through ensureOk, which turns non-2xx statuses into EventSyncError before the
 * body is decoded.
 */
package ev.mana.eventsync.transport

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventEnvelope
import ev.mana.eventsync.core.EventSyncError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * HTTP-Client für den Sync-Service. Authentifiziert jeden Request
 * mit einem frischen Access-Token (via [AuthClient.freshAccessToken]) und mappt
 * HTTP-Status auf [ev.mana.eventsync.core.EventSyncError].
 */
class SyncHttpClient(
    private val http: HttpClient,
    syncBaseUrl: String,
    private val appId: String,
    private val auth: AuthClient,
    private val schemaHash: String? = null,
) : SyncTransport {
    /**
     * Trailing slashes are stripped so the "$base/sync/..." URLs never hold a double slash, e.g.
     * "host/" becomes "host".
     */
    private val base = syncBaseUrl.trimEnd('/')

    override suspend fun append(events: List<EventEnvelope>): AppendResponse {
        // A batch over 500 fails with IllegalArgumentException before any token request or network
        // call; an empty list passes.
        require(events.size <= MAX_BATCH) { "Append-Batch ≤ $MAX_BATCH, war ${events.size}" }
        val resp = send(HttpMethod.Post, "$base/sync/$appId") {
            contentType(ContentType.Application.Json)
            setBody(AppendRequest(events))
        }
        ensureOk(resp)
        return resp.body()
    }

    override suspend fun pull(since: Long, limit: Int): PullResponse {
        val resp = send(HttpMethod.Get, "$base/sync/$appId/pull") {
            // The cursor and page size travel as query parameters, so this GET has no body.
            parameter("since", since)
            parameter("limit", limit)
        }
        ensureOk(resp)
        return resp.body()
    }

    private suspend fun send(
        method: HttpMethod,
        url: String,
        block: HttpRequestBuilder.() -> Unit,
    ): HttpResponse {
        // A token is fetched for every request, before the request builder runs.
        val token = auth.freshAccessToken()
        return http.request(url) {
            this.method = method
            header(HttpHeaders.Authorization, "Bearer $token")
            header(HttpHeaders.Accept, "application/json")
            // The schema header is sent only when schemaHash is non-null.
            schemaHash?.let { header("X-Schema-Hash", it) }
            // The caller's block runs after the default headers, adding the body, content type or
            // query.
            block()
        }
    }

    private suspend fun ensureOk(resp: HttpResponse) {
        // A 422 or 402 becomes its own error; any other status outside 200..299 becomes Transport
        // with the status code and at most the first 256 characters of the body.
        when (resp.status.value) {
            422 -> throw EventSyncError.SchemaOutdated
            402 -> throw EventSyncError.SubscriptionRequired
            in 200..299 -> return
            else -> throw EventSyncError.Transport(resp.status.value, resp.bodyAsText().take(256))
        }
    }

    companion object {
        const val MAX_BATCH = 500
    }
}
