package ev.mana.eventsync.crypto

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventSyncError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holt den Master-Key vom mana-auth-Server.
 * GET zuerst; bei 404 POST /init.
 *
 * Per-Call Fresh JWT via [AuthClient.freshAccessToken].
 *
 * Constructed von [createMasterKeyProviderFromVault].
 */
class VaultClient(
    private val http: HttpClient,
    private val auth: AuthClient,
    authBaseUrl: String,
) {
    private val base = authBaseUrl.trimEnd('/')

    /** GET, bei 404 → POST /init. Wirft Vault-Error, wenn /init keinen Key liefert. */
    suspend fun fetchMasterKey(): VaultKey {
        // Only a 404 makes call return null and fall through to /init. Any other non-2xx status
        // throws here, so no other failure triggers initialization.
        call(HttpMethod.Get, path = "/key")?.let { return it }
        return call(HttpMethod.Post, path = "/init")
            ?: throw EventSyncError.Vault("Vault /init lieferte keinen Key")
    }

    /**
     * null = 404 "vault not initialized".
     * Response ist ein JsonObject (kein data-Wrapper). requiresRecoveryCode=true → ZK-Modus.
     * Wirft bei nicht-2xx (außer 404) und malformed.
     */
    private suspend fun call(method: HttpMethod, path: String): VaultKey? {
        // Each request gets its own token, so the POST after a 404 does not reuse the GET's token.
        val token = auth.freshAccessToken()
        val response = http.request(base + "/api/v1/me/encryption-vault" + path) {
            this.method = method
            header(HttpHeaders.Authorization, "Bearer $token")
            header(HttpHeaders.Accept, "application/json")
        }

        // A 404 is checked before the 2xx range so it maps to null instead of an error.
        if (response.status.value == 404) return null
        if (response.status.value !in 200..299) {
            // The error body is cut to 256 characters to keep the exception message bounded.
            val errBody = response.bodyAsText()
            throw EventSyncError.Vault("$path → HTTP ${response.status.value}: ${errBody.take(256)}")
        }

        val body = response.body<JsonObject>()
        // The flag is checked before masterKey, so a ZK response needs no masterKey field. An
        // absent or non-boolean flag counts as false.
        val requiresRecovery = body["requiresRecoveryCode"]?.jsonPrimitive?.booleanOrNull == true
        if (requiresRecovery) return VaultKey.ZeroKnowledge

        val masterKeyB64 = body["masterKey"]?.jsonPrimitive?.contentOrNull
            ?: throw EventSyncError.Vault("malformed: kein masterKey")
        val bytes = try {
            Base64.getDecoder().decode(masterKeyB64)
        } catch (e: IllegalArgumentException) {
            throw EventSyncError.Vault("malformed: masterKey kein gültiges Base64")
        }
        // 1 bei fehlendem/Non-Int Wert.
        val formatVersion = body["formatVersion"]?.jsonPrimitive?.intOrNull ?: 1
        // A missing kekId becomes "", which makes the caller omit the ":kek-" suffix.
        val kekId = body["kekId"]?.jsonPrimitive?.contentOrNull ?: ""
        return VaultKey.Standard(bytes, formatVersion, kekId)
    }
}

/**
 * Holt den Master-Key vom Auth-Server und erzeugt den [MasterKeyCryptoProvider].
 *
 * Vault ist nicht initialisiert (404 auf GET) → wird automatisch initialisiert (POST /init).
 * ZK-Modus → wirft (Recovery-Code-Flow nicht implementiert).
 */
suspend fun createMasterKeyProviderFromVault(
    http: HttpClient,
    auth: AuthClient,
    authBaseUrl: String,
): MasterKeyCryptoProvider {
    val client = VaultClient(http, auth, authBaseUrl)
    // The when is exhaustive over the sealed VaultKey. For example, formatVersion 2 and kekId "a"
    // give keyId "master-key-v2:kek-a", and an empty kekId gives "master-key-v2".
    return when (val key = client.fetchMasterKey()) {
        is VaultKey.Standard -> MasterKeyCryptoProvider(
            masterKeyBytes = key.masterKeyBytes,
            // keyId aus Server-`formatVersion`; `:kek-<id>`-Suffix nur bei nicht-leerer kekId.
            providerId = if (key.kekId.isEmpty()) "master-key-v${key.formatVersion}"
                    else "master-key-v${key.formatVersion}:kek-${key.kekId}",
        )
        // ZK-Modus: Recovery-Code-Flow nicht implementiert.
        VaultKey.ZeroKnowledge -> throw EventSyncError.Vault("ZK-Modus — Recovery-Code-Flow nicht implementiert")
    }
}
