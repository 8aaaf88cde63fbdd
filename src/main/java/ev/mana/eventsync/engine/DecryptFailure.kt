package ev.mana.eventsync.engine

/**
 * Per-event decryption failure context.
 * `error` is the underlying [Throwable].
 */
data class DecryptFailure(
    val eventId: String,
    val aggregateId: String,
    val eventType: String,
    val error: Throwable
)
