/*
 * Keeps events, an outbox queue and string metadata in memory behind one coroutine Mutex, so each
 * operation reads and changes the three maps as one step. Events are keyed by idempotency key, so
 * a repeated key keeps the first envelope stored. Outbox rows are keyed by event id and ordered by
 * a counter set at enqueue time. Aggregate reads sort through causalOrder. Pruning anonymous
 * events also drops their outbox rows by event id, and reattribution rewrites the attributed user
 * in both events and queued outbox rows.
 */
package ev.mana.eventsync.core

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * [EventStore] in memory. Idempotente vía una clave de deduplicación.
 */
public class InMemoryEventStore : EventStore {
    /**
     * Mutable so that retries, envelope updates and reattribution change the row in place; seq
     * fixes its place in the pending order.
     */
    private class OutboxRow(
        var envelope: EventEnvelope,
        var attempts: Int = 0,
        var lastError: String? = null,
        val seq: Long,
    )

    private val lock = Mutex()

    private val events = LinkedHashMap<String, EventEnvelope>()

    private val outbox = LinkedHashMap<String, OutboxRow>()

    private val meta = HashMap<String, String>()

    /**
     * Only ever grows; clearAll does not reset it, so rows enqueued after a clear still get seq
     * values above all earlier ones.
     */
    private var seqCounter: Long = 0

    override suspend fun appendEvents(envelopes: List<EventEnvelope>): Int =
        lock.withLock {
            var inserted = 0
            for (e in envelopes) {
                // Duplicates inside one batch also count once: appending keys k, k, k2 to an empty
                // store returns 2.
                if (!events.containsKey(e.idempotencyKey)) {
                    events[e.idempotencyKey] = e
                    inserted++
                }
            }
            inserted
        }

    override suspend fun eventsForAggregate(aggregateId: String): List<EventEnvelope> =
        lock.withLock {
            events.values.filter { it.aggregateId == aggregateId }
                .sortedWith(causalOrder)
        }

    override suspend fun purgeByAggregatePrefix(prefix: String): Int =
        lock.withLock {
            // The prefix is matched as given, with no ":" appended, so "user" also removes
            // "user2:x"; outbox rows are left untouched.
            val keys = events.entries.filter { it.value.aggregateId.startsWith(prefix) }.map { it.key }
            keys.forEach { events.remove(it) }
            keys.size
        }

    override suspend fun eventsForAggregatePrefix(prefix: String): Map<String, List<EventEnvelope>> =
        lock.withLock {
            // Appending ":" limits matches to ids shaped like prefix:rest, so "user" does not pick
            // up "user2:x".
            val p = "$prefix:"
            events.values.filter { it.aggregateId.startsWith(p) }
                .groupBy { it.aggregateId }
                .mapValues { (_, v) ->
                    v.sortedWith(causalOrder)
                }
        }

    override suspend fun countEvents(): Int = lock.withLock { events.size }

    override suspend fun clearAll() =
        lock.withLock {
            events.clear()
            outbox.clear()
            meta.clear()
            Unit
        }

    override suspend fun reattribute(
        fromUserId: String,
        toUserId: String,
    ): Int =
        lock.withLock {
            var count = 0
            for ((k, e) in events.entries) {
                if (e.attributedToUserId == fromUserId) {
                    // Replacing the value of an existing key in this insertion-ordered map does
                    // not change its structure, so the loop over entries can continue.
                    events[k] = e.attributedTo(toUserId)
                    count++
                }
            }
            for (row in outbox.values) {
                if (row.envelope.attributedToUserId == fromUserId) {
                    row.envelope = row.envelope.attributedTo(toUserId)
                    // The count sums both maps, so an event that is also queued in the outbox adds
                    // 2.
                    count++
                }
            }
            count
        }

    override suspend fun hasEventsAttributedTo(userId: String): Boolean =
        lock.withLock { events.values.any { it.attributedToUserId == userId } }

    override suspend fun pruneAnonymous(
        maxEvents: Int,
        cutoffIso: String?,
    ) = lock.withLock {
        // occurredAt is compared as text, so the order is chronological only when all values share
        // one ISO layout.
        val anon = events.values.filter { it.attributedToUserId.startsWith("anon:") }
            .sortedBy { it.occurredAt }
        val remove = mutableSetOf<String>()
        val kept = ArrayList<EventEnvelope>()
        for (e in anon) {
            if (cutoffIso != null && e.occurredAt < cutoffIso) {
                remove += e.idempotencyKey
            } else {
                kept += e
            }
        }
        // Beyond the limit, the oldest remaining anonymous events are dropped first.
        if (maxEvents > 0 && kept.size > maxEvents) {
            kept.take(kept.size - maxEvents).forEach { remove += it.idempotencyKey }
        }
        if (remove.isNotEmpty()) {
            // Event ids are collected before the removal, because the outbox is keyed by event id
            // and not by idempotency key.
            val removedEventIds = events.values.filter { it.idempotencyKey in remove }.map { it.eventId }
            remove.forEach { events.remove(it) }
            removedEventIds.forEach { outbox.remove(it) }
        }
    }

    override suspend fun enqueueOutbox(envelope: EventEnvelope) =
        lock.withLock {
            // Enqueuing an event id that is already queued keeps the old row, along with its
            // attempts and seq.
            if (!outbox.containsKey(envelope.eventId)) {
                outbox[envelope.eventId] = OutboxRow(envelope, seq = seqCounter++)
            }
        }

    override suspend fun pendingOutbox(limit: Int): List<OutboxEntry> =
        lock.withLock {
            // A limit larger than the queue returns every row, and a negative limit makes take
            // throw.
            outbox.values.sortedBy { it.seq }.take(limit).map {
                OutboxEntry(it.envelope.eventId, it.envelope.idempotencyKey, it.envelope, it.attempts, it.lastError, it.seq)
            }
        }

    override suspend fun removeOutbox(eventIds: List<String>) =
        lock.withLock { eventIds.forEach { outbox.remove(it) }.let {} }

    override suspend fun incrementOutboxAttempt(
        eventId: String,
        error: String?,
    ) = lock.withLock {
        // Unknown event ids are ignored, both here and in updateOutboxEnvelope.
        outbox[eventId]?.let {
            it.attempts += 1
            it.lastError = error
        }
        Unit
    }

    override suspend fun updateOutboxEnvelope(
        eventId: String,
        envelope: EventEnvelope,
    ) = lock.withLock {
        outbox[eventId]?.let { it.envelope = envelope }
        Unit
    }

    override suspend fun outboxCount(): Int = lock.withLock { outbox.size }

    override suspend fun metaGet(key: String): String? = lock.withLock { meta[key] }

    override suspend fun metaSet(
        key: String,
        value: String,
    ) = lock.withLock { meta[key] = value; Unit }

    companion object {
        // Events without a sequence number sort last; ties are broken by occurrence time.
        private val causalOrder: Comparator<EventEnvelope> =
            compareBy({ it.sequenceNumber ?: Long.MAX_VALUE }, { it.occurredAt })
    }
}
