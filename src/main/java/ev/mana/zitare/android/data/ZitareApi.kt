package ev.mana.zitare.android.data

import ev.mana.core.auth.AuthClient
import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaJson
import io.ktor.client.HttpClient
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * Typed client for the quote API.
 *
 * All calls go through [AuthenticatedApi]; a non-success status is thrown as
 * [ApiException] carrying the status code and the response body.
 */
class ZitareApi(http: HttpClient, auth: AuthClient, private val apiBaseUrl: String = System.getProperty("zitare.apiUrl", "https://api.quotes.example")) {
    /**
     * Every endpoint goes through this one wrapper, so all requests share the same auth handling
     * from AuthClient.
     */
    private val api = AuthenticatedApi(http, auth)

    /** POST /api/v1/quotes — submit a quote. */
    suspend fun submit(draft: QuoteDraft): SubmittedQuote {
        val resp = api.post("$apiBaseUrl/api/v1/quotes") {
            contentType(ContentType.Application.Json)
            setBody(manaJson.encodeToString(QuoteDraft.serializer(), draft))
        }
        // The body is read before the status check so that a failed call's ApiException carries
        // the server's error text. It is read once and reused for decoding.
        val body = resp.bodyAsText()
        if (!resp.status.isSuccess()) throw ApiException(resp.status.value, body)
        return manaJson.decodeFromString(SubmittedQuote.serializer(), body)
    }

    /** GET /api/v1/me/ — the caller's contributor profile. */
    suspend fun profile(): MyProfile {
        val resp = api.get("$apiBaseUrl/api/v1/me/")
        val body = resp.bodyAsText()
        if (!resp.status.isSuccess()) throw ApiException(resp.status.value, body)
        return manaJson.decodeFromString(MyProfile.serializer(), body)
    }

    /** GET /api/v1/me/contributions — one page of the caller's submissions. */
    suspend fun contributions(limit: Int = 30, offset: Int = 0): MyContributionsPage {
        // limit and offset go into the query unchecked. With the defaults, limit=30 and offset=0
        // return the first 30 items, and offset=30 asks for the next 30.
        val resp = api.get("$apiBaseUrl/api/v1/me/contributions?limit=$limit&offset=$offset")
        val body = resp.bodyAsText()
        if (!resp.status.isSuccess()) throw ApiException(resp.status.value, body)
        return manaJson.decodeFromString(MyContributionsPage.serializer(), body)
    }
}
