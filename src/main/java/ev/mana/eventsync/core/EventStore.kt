package ev.mana.eventsync.core

/**
 * Lokaler Speicher für Events, Outbox und Meta-Werte der Sync-Engine.
 */
interface EventStore {
    // Outbox (unsynced Events zum Push)
    /** Legt ein Event-Envelope in die Outbox. */
    suspend fun enqueueOutbox(envelope: EventEnvelope)
    suspend fun pendingOutbox(limit: Int): List<OutboxEntry>
    /**
     * Takes a list so a pushed batch can be dropped in one call.
     */
    suspend fun removeOutbox(eventIds: List<String>)
    /**
     * error is nullable, so an attempt can be counted without a message.
     */
    suspend fun incrementOutboxAttempt(eventId: String, error: String?)
    /** Ersetzt das Envelope eines Outbox-Events. */
    suspend fun updateOutboxEnvelope(eventId: String, envelope: EventEnvelope)

    // Events — append-only
    /**
     * @return Anzahl der angehängten Events.
     */
    suspend fun appendEvents(envelopes: List<EventEnvelope>): Int
    /**
     * Returns only events whose aggregateId matches exactly; use eventsForAggregatePrefix for
     * groups.
     */
    suspend fun eventsForAggregate(aggregateId: String): List<EventEnvelope>
    /**
     * Alle Event-Envelopes, deren `aggregateId` mit [prefix] beginnt, gruppiert nach
     * aggregateId.
     */
    suspend fun eventsForAggregatePrefix(prefix: String): Map<String, List<EventEnvelope>>
    /**
     * Löscht alle Events in Aggregates, deren `aggregateId` mit [prefix] beginnt, und
     * gibt die Anzahl gelöschter Einträge zurück. Standardmäßig wird nichts gelöscht.
     */
    suspend fun purgeByAggregatePrefix(prefix: String): Int = 0
    suspend fun countEvents(): Int
    suspend fun hasEventsAttributedTo(userId: String): Boolean
    /** Re-attributiert Events von [fromUserId] auf [toUserId]; liefert die Anzahl. */
    suspend fun reattribute(fromUserId: String, toUserId: String): Int
    /**
     * Unlike reattribute and purgeByAggregatePrefix, this returns no count, so callers cannot tell
     * how many events were removed.
     */
    suspend fun pruneAnonymous(maxEvents: Int, cutoffIso: String?)

    // Meta-Werte (Schlüssel siehe EventStoreKeys)
    suspend fun metaGet(key: String): String?
    suspend fun metaSet(key: String, value: String)
    suspend fun clearAll()

    /**
     * Anzahl offener Outbox-Einträge.
     */
    suspend fun outboxCount(): Int
}
