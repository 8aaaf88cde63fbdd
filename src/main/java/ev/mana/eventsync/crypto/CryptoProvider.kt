package ev.mana.eventsync.crypto

import kotlinx.serialization.json.JsonElement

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
