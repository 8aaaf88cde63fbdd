package ev.mana.core.net

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders

/**
 * Requests carrying a fresh Bearer token from [AuthClient.freshAccessToken]. Signed out, the
 * request goes without one and the server answers as it does to anonymous callers (e.g. 401).
 */
class AuthenticatedApi(private val http: HttpClient, private val auth: AuthClient) {

    suspend fun get(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse {
        val token = auth.freshAccessToken()
        return http.get(url) { bearer(token); block() }
    }

    suspend fun post(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse {
        val token = auth.freshAccessToken()
        return http.post(url) { bearer(token); block() }
    }

    private fun HttpRequestBuilder.bearer(token: String?) {
        if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
    }
}
