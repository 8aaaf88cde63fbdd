package ev.mana.eventsync.engine

/**
 * Engine configuration.
 *
 * @property appId          Stable id for your app.
 * @property syncUrl        Base URL of the sync backend (e.g. `https://sync.example`).
 * @property authBaseUrl    Base URL of the auth service.
 * @property schemaHash     Optional schema hash; `null` if not set.
 * @property enableWebSocket Whether to maintain a live WebSocket subscription.
 *                          Disabled by default.
 * @property enableEncryption Whether to encrypt payloads. Disabled by default.
 * @property scopeResolver   Optional callback returning the default scopeId
 *                          given an aggregateId.
 * @property pollIntervalSeconds Polling interval in seconds.
 * @property anonymousRetention Offline-only retention caps.
 */
data class EventSyncConfig(
    val appId: String,
    val syncUrl: String,
    val authBaseUrl: String,
    val schemaHash: String? = null,
    val enableWebSocket: Boolean = false,
    val enableEncryption: Boolean = false,
    val scopeResolver: ((String) -> String)? = null,
    val pollIntervalSeconds: Long = 60,
    val anonymousRetention: AnonymousRetention = AnonymousRetention()
)
