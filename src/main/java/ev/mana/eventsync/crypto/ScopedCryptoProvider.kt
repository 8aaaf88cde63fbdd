package ev.mana.eventsync.crypto

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Per-scope encryption: lazily creates and caches a sub-provider for each scope id,
 * keyed by a scope key fetched from the ScopeVault, so each scope's payloads are
 * encrypted with their own key.
 *
 * Payloads that aren't "enc:1:" ciphertext are returned unchanged. When the scope key
 * can't be loaded or the scoped decryption fails, decryption falls back to the master
 * key; a ScopeShreddedException is always propagated.
 */
class ScopedCryptoProvider(
    private val appId: String,
    private val master: CryptoProvider,
    private val scopeVault: ScopeVaultClient,
    // aggregateId -> scopeId. Return null for aggregates that stay on the master.
    private val scopeResolver: (aggregateId: String) -> String?,
) : CryptoProvider {

    override val providerId = "${master.providerId}:scoped"

    private val mutex = Mutex()
    private val cache = mutableMapOf<String, MasterKeyCryptoProvider>()

    // Variants without context stay on the master key.
    override fun encryptPayload(payload: JsonElement) = master.encryptPayload(payload)
    override fun decryptPayload(payload: JsonElement) = master.decryptPayload(payload)

    override suspend fun encryptPayload(payload: JsonElement, context: CryptoContext): JsonElement {
        val scopeId = scopeResolver(context.aggregateId) ?: return master.encryptPayload(payload)
        return subProvider(scopeId, mint = true).encryptPayload(payload)
    }

    override suspend fun decryptPayload(payload: JsonElement, context: CryptoContext): JsonElement {
        if (payload !is JsonPrimitive || !payload.isString) return payload
        if (!payload.content.startsWith(MasterKeyCryptoProvider.ENVELOPE_PREFIX)) return payload // plaintext passthrough
        val scopeId = scopeResolver(context.aggregateId)
            ?: return master.decryptPayload(payload) // unknown scope → master key

        val sub = try {
            subProvider(scopeId, mint = false) // read path: never mint
        } catch (e: ScopeShreddedException) {
            throw e
        } catch (_: Exception) {
            return master.decryptPayload(payload) // fail open
        }

        return try {
            sub.decryptPayload(payload)
        } catch (e: ScopeShreddedException) {
            throw e
        } catch (_: Exception) {
            master.decryptPayload(payload) // fail open
        }
    }

    private suspend fun subProvider(scopeId: String, mint: Boolean): MasterKeyCryptoProvider {
        mutex.withLock {
            cache[scopeId]?.let { return it }
        }
        val keyBytes = if (mint) {
            scopeVault.getOrMint(appId, scopeId)
        } else {
            scopeVault.get(appId, scopeId)
        }
        val sub = MasterKeyCryptoProvider(keyBytes, "scope:$scopeId")
        mutex.withLock {
            cache[scopeId] = sub
        }
        return sub
    }
}

/**
 * Convenience: a ScopedCryptoProvider whose master key is fetched from the vault and
 * whose per-scope keys are loaded through a ScopeVaultClient on the same auth base URL.
 */
suspend fun createScopedKeyProviderFromVault(
    http: HttpClient,
    auth: AuthClient,
    authBaseUrl: String,
    appId: String,
    scopeResolver: (String) -> String?,
): ScopedCryptoProvider = ScopedCryptoProvider(
    appId = appId,
    master = createMasterKeyProviderFromVault(http, auth, authBaseUrl),
    scopeVault = ScopeVaultClient(http, auth, authBaseUrl),
    scopeResolver = scopeResolver,
)
