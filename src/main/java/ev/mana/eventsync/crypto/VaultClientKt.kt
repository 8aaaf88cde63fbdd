@file:JvmName("VaultClientKt")

package ev.mana.eventsync.crypto

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventSyncError
import io.ktor.client.HttpClient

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
