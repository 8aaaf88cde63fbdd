package ev.mana.core.services

import ev.mana.core.auth.AuthClient
import ev.mana.core.net.AuthenticatedApi
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * In-app feedback (`POST /api/v1/feedback`), tagged with the app and its version; sent with the
 * account's token when signed in, anonymously otherwise.
 */
class FeedbackClient(
    http: HttpClient,
    auth: AuthClient,
    private val appId: String,
    private val appVersion: String?,
    private val baseUrl: String = System.getProperty("zitare.feedbackUrl", "https://auth.platform.example"),
) {
    private val api = AuthenticatedApi(http, auth)

    /** Sends one feedback; throws on a failed request. */
    suspend fun send(message: String) {
        val response = api.post("$baseUrl/api/v1/feedback") {
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("appId", appId)
                put("appVersion", appVersion)
                put("message", message)
            })
        }
        if (!response.status.isSuccess()) throw IOException("Feedback HTTP ${response.status.value}: ${response.bodyAsText().take(200)}")
    }
}
