/*
 * Models the two results of a vault key fetch: a standard key with raw bytes, format version and
 * kekId, or a zero-knowledge marker with no key material.
 */
package ev.mana.eventsync.crypto

sealed interface VaultKey {
    /** Standard-Modus. */
    data class Standard(
        val masterKeyBytes: ByteArray,
        val formatVersion: Int, // Server-`formatVersion`
        val kekId: String, // wird als Suffix in keyId übernommen
    ) : VaultKey {
        /**
         * Compares key bytes by content, because a data class compares arrays by reference.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Standard) return false
            return masterKeyBytes.contentEquals(other.masterKeyBytes) &&
                formatVersion == other.formatVersion &&
                kekId == other.kekId
        }

        /**
         * Hashes bytes by content so that keys equal under equals also hash equally.
         */
        override fun hashCode(): Int =
            (masterKeyBytes.contentHashCode() * 31 + formatVersion) * 31 + kekId.hashCode()
    }

    /** ZK-Modus — Recovery-Code erforderlich. Hier nicht implementiert. */
    data object ZeroKnowledge : VaultKey
}
