/*
 * Builds an EventSyncEngine from the caller's configuration, auth client, event store and HTTP
 * client. The transport is a SyncHttpClient that takes the config's sync URL, app ID and schema
 * hash. Key setup and scope shredding are passed to the engine as lambdas. Both lambdas call the
 * vault at config.authBaseUrl through the same HttpClient and auth. The crypto lambda runs only
 * when the engine invokes it, so the check on scopeResolver happens then, not at construction.
 */
package ev.mana.eventsync.engine

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventStore
import ev.mana.eventsync.crypto.ScopeVaultClient
import ev.mana.eventsync.crypto.createMasterKeyProviderFromVault
import ev.mana.eventsync.crypto.createScopedKeyProviderFromVault
import ev.mana.eventsync.transport.SyncHttpClient
import ev.mana.eventsync.transport.SyncWebSocket

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock

/**
 * Assembles an [EventSyncEngine] that syncs over HTTP and takes its keys from the auth vault.
 */
public fun createEventSyncEngine(
    config: EventSyncConfig,
    auth: AuthClient,
    store: EventStore,
    http: HttpClient,
    scope: CoroutineScope,
    clock: Clock = Clock.System,
    webSocketFactory: ((onEvent: () -> Unit) -> SyncWebSocket)? = null,
): EventSyncEngine {
    // The transport uses the same HttpClient and AuthClient instances as the vault lambdas below.
    val transport = SyncHttpClient(
        http = http,
        syncBaseUrl = config.syncUrl,
        appId = config.appId,
        auth = auth,
        schemaHash = config.schemaHash,
    )
    // Each shredScopeImpl call creates a new ScopeVaultClient and sends config.appId along with
    // the scope ID and cutoff.
    return EventSyncEngine(
        config = config,
        auth = auth,
        store = store,
        transport = transport,
        scope = scope,
        clock = clock,
        // Scoped keys when a scope resolver is configured, otherwise the master key.
        cryptoBootstrap = {
            val scopeResolver = config.scopeResolver
            if (scopeResolver != null) {
                createScopedKeyProviderFromVault(http, auth, config.authBaseUrl, config.appId, scopeResolver)
            } else {
                createMasterKeyProviderFromVault(http, auth, config.authBaseUrl)
            }
        },
        webSocketFactory = webSocketFactory,
        shredScopeImpl = { scopeId, shredAfterIso ->
            ScopeVaultClient(http, auth, config.authBaseUrl).shred(config.appId, scopeId, shredAfterIso)
        },
    )
}
