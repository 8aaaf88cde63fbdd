@file:JvmName("ScopedCryptoProviderKt")

package ev.mana.eventsync.crypto

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient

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
