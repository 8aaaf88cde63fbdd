package ev.mana.eventsync.engine

/** Lightweight stats surface of the engine. */
data class EngineStats(
    val eventsLocal: Int,
    val outboxPending: Int,
    val lastSyncAt: String?,
    val authMode: AuthMode,
    /** Number of decrypt failures. */
    val decryptFailures: Int = 0,
    /** Timestamp of the most recent decryption failure, null if none. */
    val decryptFailureLastAt: String? = null
)
