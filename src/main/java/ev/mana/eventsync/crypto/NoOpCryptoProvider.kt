package ev.mana.eventsync.crypto

import kotlinx.serialization.json.JsonElement

/**
 * Durchgereichter (plaintext) Provider: verschlüsselt und entschlüsselt
 * nichts, sondern gibt den Payload unverändert zurück.
 */
class NoOpCryptoProvider : CryptoProvider {
    override val providerId: String = ID

    override fun encryptPayload(payload: JsonElement): JsonElement = payload

    /**
     * Envelopes are returned unchanged as well, so checkDecrypted rejects any `enc:1:` payload
     * pulled with this provider.
     */
    override fun decryptPayload(payload: JsonElement): JsonElement = payload

    companion object {
        const val ID = "noop"
    }
}
