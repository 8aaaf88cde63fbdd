/*
 * Encrypts a whole JSON payload into one AES-256-GCM string envelope and reverses it.
 * encryptPayload serializes the JSON to UTF-8, draws 12 random IV bytes and passes both to seal,
 * which builds prefix, base64 IV, a dot and base64 ciphertext-plus-tag. decryptPayload returns
 * anything but a prefixed string unchanged; otherwise it splits at the dot, decodes and
 * length-checks both parts, decrypts and reparses JSON. The key is copied once in init and shared
 * by both directions, while each call gets its own Cipher.
 */
package ev.mana.eventsync.crypto

import ev.mana.core.net.manaJson
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Master-Schlüssel-Modus auf der Client-Seite.
 *
 * Verschlüsselt den *gesamten* Payload als ein AES-256-GCM-Chiffrat. Format:
 *
 *   `enc:1:<base64(iv)>.<base64(ciphertext || 16-byte-gcm-tag)>`
 *
 * IV: frisch 12 Zufallsbytes pro Verschlüsselung. Der symmetrische Schlüssel
 * ([masterKeyBytes], 32 Byte) wird außerhalb dieses Moduls verwaltet.
 *
 * Entschlüsseln bricht bei einem ungültigen Envelope mit [CryptoException] ab.
 */
class MasterKeyCryptoProvider(
    masterKeyBytes: ByteArray,
    override val providerId: String,
) : CryptoProvider {

    private val key: SecretKeySpec
    private val random = SecureRandom()

    init {
        // Any key that is not exactly 32 bytes fails construction with IllegalArgumentException.
        require(masterKeyBytes.size == KEY_BYTES) { "AES-GCM-256 erwartet $KEY_BYTES-Byte-Key, bekam ${masterKeyBytes.size}" }
        // Defensive Kopie des Schlüsselmaterials.
        key = SecretKeySpec(masterKeyBytes.copyOf(), "AES")
    }

    override fun encryptPayload(payload: JsonElement): JsonElement {
        val plaintextBytes = manaJson.encodeToString(JsonElement.serializer(), payload).toByteArray(Charsets.UTF_8)
        val iv = ByteArray(IV_BYTES).also { random.nextBytes(it) }
        return JsonPrimitive(seal(plaintextBytes, iv))
    }

    override fun decryptPayload(payload: JsonElement): JsonElement {
        val encoded = (payload as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?: return payload // kein Envelope-String
        // Plain strings without the prefix pass through, so unencrypted payloads decrypt to
        // themselves.
        if (!encoded.startsWith(ENVELOPE_PREFIX)) return payload

        val body = encoded.substring(ENVELOPE_PREFIX.length)
        // The base64 alphabet contains no dot, so the first dot is the separator:
        // "enc:1:AAAA.BBBB" yields IV text "AAAA" and ciphertext text "BBBB".
        val dot = body.indexOf('.')
        if (dot < 0) throw CryptoException("Malformed encryption envelope: missing dot separator")

        val iv = decodeBase64OrThrow(body.substring(0, dot))
        val ciphertextAndTag = decodeBase64OrThrow(body.substring(dot + 1))

        if (iv.size != IV_BYTES) throw CryptoException("Malformed encryption envelope: invalid IV length ${iv.size}")
        // The tag is appended to the ciphertext, so even an empty plaintext gives exactly 16
        // bytes; fewer cannot be valid.
        if (ciphertextAndTag.size < TAG_BYTES) {
            throw CryptoException("Malformed encryption envelope: ciphertext too short for GCM tag")
        }

        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // doFinal checks the GCM tag; a wrong key or altered bytes throw AEADBadTagException here,
        // not CryptoException.
        val plaintextBytes = cipher.doFinal(ciphertextAndTag)

        return manaJson.parseToJsonElement(plaintextBytes.toString(Charsets.UTF_8))
    }

    /**
     * Verschlüsselung mit vorgegebenem IV; liefert das fertige Envelope.
     */
    internal fun seal(plaintextBytes: ByteArray, iv: ByteArray): String {
        require(iv.size == IV_BYTES) { "IV muss $IV_BYTES Byte sein" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        val ciphertextAndTag = cipher.doFinal(plaintextBytes)
        val b64 = Base64.getEncoder()
        return "$ENVELOPE_PREFIX${b64.encodeToString(iv)}.${b64.encodeToString(ciphertextAndTag)}"
    }

    /**
     * Base64-Dekodieren mit [CryptoException] statt einer rohen
     * [IllegalArgumentException] bei ungültiger Eingabe.
     */
    private fun decodeBase64OrThrow(s: String): ByteArray = try {
        Base64.getDecoder().decode(s)
    } catch (e: IllegalArgumentException) {
        throw CryptoException("Malformed encryption envelope: invalid base64")
    }

    companion object {
        /**
         * checkDecrypted also tests for this prefix to flag payloads that stayed encrypted after
         * decryption.
         */
        const val ENVELOPE_PREFIX = "enc:1:"
        const val IV_BYTES = 12
        const val TAG_BYTES = 16
        const val KEY_BYTES = 32
        /**
         * GCMParameterSpec takes the tag length in bits: 16 bytes × 8 = 128.
         */
        const val TAG_BITS = 128
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
