package ev.mana.eventsync.crypto

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventSyncError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Scope-Subkey-Client (`GET/POST/DELETE /api/v1/me/encryption-vault/scopes/{appId}/{scopeId}/key`,
 * Roh-`ktor` gegen `authBaseUrl`). Je `{appId}/{scopeId}` ein eigener
 * 32-Byte-Subkey, Base64 im Feld `subKey` geliefert.
 *
 * Der Subkey ist SCHLÜSSELMATERIAL — dieser Client cacht/persistiert
 * ihn nicht, er wird nur an den Aufrufer zurückgegeben. [getOrMint]
 * (POST) liefert den vorhandenen Subkey oder lässt den Server einen
 * erzeugen; [get] (GET) liest nur.
 *
 * Fehler: [ScopeNotFoundException] (404) und [ScopeShreddedException]
 * (410) werden getypt geworfen, alle übrigen HTTP-Fehler sowie ein
 * fehlender oder ungültiger `subKey` als [EventSyncError.Vault] (`scope …`).
 *
 * [shred] zerstört den serverseitigen Subkey (DELETE), optional mit
 * einem Zeitpunkt [shredAfterIso] im Body. Auth: frischer Access-Token.
 * Fehler als [EventSyncError.Vault] (`scope shred …`).
 */
class ScopeVaultClient(
    private val http: HttpClient,
    private val auth: AuthClient,
    authBaseUrl: String,
) {
    private val base: String = authBaseUrl.trimEnd('/')

    suspend fun getOrMint(appId: String, scopeId: String): ByteArray =
        call(HttpMethod.Post, appId, scopeId)

    suspend fun get(appId: String, scopeId: String): ByteArray =
        call(HttpMethod.Get, appId, scopeId)

    /**
     * Zerstört den serverseitigen Scope-Subkey; ein angegebenes
     * [shredAfterIso] wird als `shredAfter` mitgeschickt.
     */
    suspend fun shred(appId: String, scopeId: String, shredAfterIso: String? = null) {
        val token = auth.freshAccessToken()
        val response = http.request(url(appId, scopeId)) {
            method = HttpMethod.Delete
            header(HttpHeaders.Authorization, "Bearer $token")
            header(HttpHeaders.Accept, "application/json")
            // Ohne Zeitpunkt kein Body; mit Zeitpunkt exakt das `{"shredAfter":…}`-Feld.
            if (shredAfterIso != null) {
                contentType(ContentType.Application.Json)
                setBody(buildJsonObject { put("shredAfter", shredAfterIso) })
            }
        }
        // Any 2xx counts as shredded; the response body is never read.
        val status = response.status.value
        if (status !in 200..299) {
            throw EventSyncError.Vault("scope shred → HTTP ${response.status.value}")
        }
    }

    /**
     * Path-encoding keeps a "/" in appId or scopeId inside its own segment, so neither id can
     * shift the key path.
     */
    private fun url(appId: String, scopeId: String): String =
        "$base/api/v1/me/encryption-vault/scopes/" +
            "${appId.encodeURLPathPart()}/${scopeId.encodeURLPathPart()}/key"

    private suspend fun call(method: HttpMethod, appId: String, scopeId: String): ByteArray {
        // A fresh token is fetched on every call; none is kept between calls.
        val token = auth.freshAccessToken()
        val response = http.request(url(appId, scopeId)) {
            this.method = method
            header(HttpHeaders.Authorization, "Bearer $token")
            header(HttpHeaders.Accept, "application/json")
        }
        val status = response.status.value
        // 404 and 410 are checked before the general 2xx range, because both fall outside it and
        // would otherwise surface as a plain Vault error instead of the typed exceptions.
        when {
            status == 404 -> throw ScopeNotFoundException(scopeId)
            status == 410 -> throw ScopeShreddedException(scopeId)
            status !in 200..299 -> throw EventSyncError.Vault("scope key → HTTP ${response.status.value}")
        }
        val obj = response.body<JsonObject>()
        // A JSON null subKey gives null here and is treated like a missing field.
        val b64 = obj["subKey"]?.jsonPrimitive?.contentOrNull
            ?: throw EventSyncError.Vault("scope: kein subKey")
        val key = try {
            // The basic decoder rejects URL-safe "-" or "_" and line breaks with
            // IllegalArgumentException, which becomes a Vault error.
            Base64.getDecoder().decode(b64)
        } catch (e: IllegalArgumentException) {
            throw EventSyncError.Vault("scope: subKey kein gültiges Base64")
        }
        // 32 bytes is 44 Base64 characters with one "=" pad; a shorter or longer decoded key is
        // rejected rather than returned.
        if (key.size != 32) throw EventSyncError.Vault("scope: subKey-Größe ${key.size} ≠ 32")
        return key
    }
}
