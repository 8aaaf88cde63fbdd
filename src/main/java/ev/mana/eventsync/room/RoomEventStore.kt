package ev.mana.eventsync.room

import ev.mana.eventsync.core.EventEnvelope
import ev.mana.eventsync.core.EventStore
import ev.mana.eventsync.core.OutboxEntry

/**
 * [EventStore] over the Room database of [createEventSyncDatabase]; keeps the same contract as
 * [ev.mana.eventsync.core.InMemoryEventStore].
 */
class RoomEventStore(private val dao: EventSyncDao) : EventStore {

    override suspend fun enqueueOutbox(envelope: EventEnvelope) =
        dao.enqueueOutbox(OutboxRow(eventId = envelope.eventId, attributedToUserId = envelope.attributedToUserId, envelope = envelope))

    override suspend fun pendingOutbox(limit: Int): List<OutboxEntry> =
        dao.pendingOutbox(limit).map {
            OutboxEntry(it.eventId, it.envelope.idempotencyKey, it.envelope, it.attempts, it.lastError, it.seq)
        }

    override suspend fun removeOutbox(eventIds: List<String>) =
        eventIds.chunked(500).forEach { dao.removeOutbox(it) }

    override suspend fun incrementOutboxAttempt(eventId: String, error: String?) =
        dao.incrementOutboxAttempt(eventId, error)

    override suspend fun updateOutboxEnvelope(eventId: String, envelope: EventEnvelope) =
        dao.updateOutboxEnvelope(eventId, envelope, envelope.attributedToUserId)

    override suspend fun appendEvents(envelopes: List<EventEnvelope>): Int =
        dao.insertEvents(
            envelopes.map {
                EventRow(it.idempotencyKey, it.eventId, it.aggregateId, it.attributedToUserId, it.occurredAt, it.sequenceNumber, it)
            },
        ).count { it != -1L }

    override suspend fun eventsForAggregate(aggregateId: String): List<EventEnvelope> =
        dao.eventsForAggregate(aggregateId)

    override suspend fun eventsForAggregatePrefix(prefix: String): Map<String, List<EventEnvelope>> =
        dao.eventsWithPrefix("$prefix:").groupBy { it.aggregateId }

    override suspend fun purgeByAggregatePrefix(prefix: String): Int = dao.purgeByAggregatePrefix(prefix)

    override suspend fun countEvents(): Int = dao.countEvents()

    override suspend fun hasEventsAttributedTo(userId: String): Boolean = dao.hasEventsAttributedTo(userId)

    override suspend fun reattribute(fromUserId: String, toUserId: String): Int = dao.reattribute(fromUserId, toUserId)

    override suspend fun pruneAnonymous(maxEvents: Int, cutoffIso: String?) = dao.pruneAnonymous(maxEvents, cutoffIso)

    override suspend fun metaGet(key: String): String? = dao.metaGet(key)

    override suspend fun metaSet(key: String, value: String) = dao.metaSet(MetaRow(key, value))

    override suspend fun clearAll() = dao.clearAll()

    override suspend fun outboxCount(): Int = dao.outboxCount()
}
