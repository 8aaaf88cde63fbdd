package ev.mana.eventsync.crypto

import ev.mana.eventsync.core.EventSyncError
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Provider-Seam für transparente Verschlüsselung auf der Client-Seite. Zwei
 * Methodenfamilien:
 *
 *  - **Synchron** ([encryptPayload]/[decryptPayload] ohne Kontext): z. B. für
 *    den Master-Schlüssel-Modus ([MasterKeyCryptoProvider]) oder
 *    [NoOpCryptoProvider].
 *  - **Suspendierend mit [CryptoContext]**: für bereichsbasierte Provider.
 *    Die Default-Implementierungen delegieren an die synchrone Familie und
 *    ignorieren den Kontext.
 */
interface CryptoProvider {
    val providerId: String

    /**
     * Only the synchronous pair must be implemented, because the context variants fall back to it.
     */
    fun encryptPayload(payload: JsonElement): JsonElement
    /**
     * Both providers shown here return a payload that is not their envelope unchanged, and
     * checkDecrypted relies on that.
     */
    fun decryptPayload(payload: JsonElement): JsonElement

    /**
     * Asynchrone, kontext-bewusste Variante. Die Default-Implementierungen
     * delegieren an [encryptPayload]/[decryptPayload] und ignorieren
     * [context] — ein konkreter Provider überschreibt sie, um den Kontext zu
     * nutzen.
     */
    suspend fun encryptPayload(payload: JsonElement, context: CryptoContext): JsonElement =
        encryptPayload(payload)

    suspend fun decryptPayload(payload: JsonElement, context: CryptoContext): JsonElement =
        decryptPayload(payload)
}

/**
 * Entschlüsselt einen gezogenen Payload ([payload]) über den synchronen
 * [CryptoProvider.decryptPayload]-Seam und prüft dann auf ein hängen
 * gebliebenes `enc:1:...`-Envelope ([EventSyncError.DecryptFailed]).
 */
internal fun decryptPulledPayload(
    payload: JsonElement,
    eventId: String,
    provider: CryptoProvider,
): JsonElement = checkDecrypted(provider.decryptPayload(payload), eventId)

/**
 * Suspendierende Variante mit [CryptoContext] — delegiert an den
 * kontext-bewussten [CryptoProvider.decryptPayload]-Seam.
 */
suspend fun decryptPulledPayload(
    payload: JsonElement,
    eventId: String,
    provider: CryptoProvider,
    context: CryptoContext,
): JsonElement = checkDecrypted(provider.decryptPayload(payload, context), eventId)

/**
 * An `enc:1:` string that survives the provider was never decrypted, for example under NoOp, so it
 * fails instead of passing ciphertext on as data.
 */
private fun checkDecrypted(plain: JsonElement, eventId: String): JsonElement {
    // Only a top-level string is checked, so an envelope nested inside an object or array passes.
    if (plain is JsonPrimitive && plain.isString && plain.content.startsWith(MasterKeyCryptoProvider.ENVELOPE_PREFIX)) {
        throw EventSyncError.DecryptFailed(eventId)
    }
    return plain
}
