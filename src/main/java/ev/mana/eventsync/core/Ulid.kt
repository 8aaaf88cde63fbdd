package ev.mana.eventsync.core

import java.security.SecureRandom

/**
 * Minimaler ULID-artiger Generator (26 Zeichen).
 *
 * Format: 12 Zeichen Zeitstempel (Millisekunden seit Epoch als Hex, in
 * Großbuchstaben, rechts mit `0` aufgefüllt) + 14 Zeichen Zufall aus dem
 * Crockford-Base32-Alphabet.
 */
internal object Ulid {

    private val alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray()
    private val random = SecureRandom()

    fun generate(nowMillis: Long = System.currentTimeMillis()): String {
        // Hex of the millis, cut to 12 characters and padded on the right with '0'; for example,
        // 255 becomes "FF0000000000".
        val timeHex = nowMillis.toString(16).uppercase().take(12).padEnd(12, '0')
        val builder = StringBuilder(timeHex)

        // 14 Zeichen Zufall nach den ersten 12, gesamt 12+14 = 26.
        repeat(14) {
            // Each of the 14 characters is drawn uniformly from the 32 symbols.
            builder.append(alphabet[random.nextInt(alphabet.size)])
        }
        return builder.toString().take(26)
    }
}
