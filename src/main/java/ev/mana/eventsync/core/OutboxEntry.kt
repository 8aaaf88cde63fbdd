package ev.mana.eventsync.core

/**
 * Ein Outbox-Eintrag: das Event-Envelope samt [idempotencyKey].
 * [attempts]/[lastError] protokollieren Push-Versuche.
 */
data class OutboxEntry(
    val eventId: String,
    val idempotencyKey: String,
    val envelope: EventEnvelope,
    val attempts: Int = 0,
    val lastError: String? = null,
    /** Sequenznummer der Erzeugung des Eintrags. */
    val createdAtSeq: Long = 0,
)
