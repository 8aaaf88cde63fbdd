/*
 * Runs the same EventStore assertions twice, once per parameter, against an in-memory store and a
 * Room-backed store. Both must agree on idempotent appends, read order, prefix grouping and
 * purging, reattribution, anonymous pruning, the outbox and the meta key-value entries. Each test
 * instance builds its store in a field initializer. ev builds envelopes whose event id also serves
 * as idempotency key and payload, and whose timestamps differ only in the seconds.
 */
package ev.mana.eventsync

import androidx.test.core.app.ApplicationProvider
import ev.mana.eventsync.core.ActorContext
import ev.mana.eventsync.core.EventEnvelope
import ev.mana.eventsync.core.EventStore
import ev.mana.eventsync.core.InMemoryEventStore
import ev.mana.eventsync.room.RoomEventStore
import ev.mana.eventsync.room.createEventSyncDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner

/** EventStore's contract, held by InMemoryEventStore and by the app's RoomEventStore alike. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class EventStoreContractTest(private val kind: String) {
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun stores() = listOf(arrayOf<Any>("memory"), arrayOf<Any>("room"))
    }

    private val store: EventStore =
        if (kind == "memory") InMemoryEventStore()
        else RoomEventStore(createEventSyncDatabase(ApplicationProvider.getApplicationContext(), "contract.db").dao())

    /**
     * Defaults: aggregate list:1, user u, second 0, and no sequence number.
     */
    private fun ev(id: String, agg: String = "list:1", user: String = "u", second: Int = 0, seq: Long? = null) = EventEnvelope(
        eventId = id, aggregateId = agg, appId = "t", eventType = "T", eventVersion = 1,
        occurredAt = "2025-01-01T00:00:%02dZ".format(second), sequenceNumber = seq, actor = ActorContext.user(user),
        attributedToUserId = user, origin = "user", idempotencyKey = id, payload = JsonPrimitive(id),
    )

    /**
     * A null list counts as empty, so a missing group compares as no ids.
     */
    private fun ids(events: List<EventEnvelope>?) = events.orEmpty().map { it.eventId }

    @Test
    fun appendIsIdempotentAndReadsComeInCausalOrderGroupedByPrefix() = runBlocking {
        // Four envelopes but three distinct ids: the second "a" is not stored, so the count is 3.
        assertEquals(3, store.appendEvents(listOf(ev("a", seq = 2), ev("b"), ev("c", second = 5, seq = 1), ev("a"))))
        assertEquals(0, store.appendEvents(listOf(ev("a"))))
        // c (seq 1) comes before a (seq 2) despite its later timestamp, and b, which has no
        // sequence number, comes last.
        assertEquals(listOf("c", "a", "b"), ids(store.eventsForAggregate("list:1")))

        store.appendEvents(listOf(ev("d", "list:2"), ev("e", "listx:1"), ev("f", "list")))
        val groups = store.eventsForAggregatePrefix("list")
        // The grouped read covers list:1 and list:2 but neither listx:1 nor the aggregate named
        // just "list".
        assertEquals(setOf("list:1", "list:2"), groups.keys)
        assertEquals(listOf("c", "a", "b"), ids(groups["list:1"]))

        // Six events are stored, and the listx purge removes only e, leaving 5.
        assertEquals(1, store.purgeByAggregatePrefix("listx"))
        assertEquals(5, store.countEvents())
        // Purging by "list" removes five: list:1's three, list:2's one, and the aggregate named
        // exactly "list", which the grouped read left out.
        assertEquals(5, store.purgeByAggregatePrefix("list"))
        assertEquals(0, store.countEvents())
    }

    @Test
    fun reattributeRewritesEventsAndOutbox() = runBlocking {
        store.appendEvents(listOf(ev("a", user = "anon:x"), ev("b", user = "anon:x"), ev("c", user = "u")))
        store.enqueueOutbox(ev("a", user = "anon:x"))
        assertTrue(store.hasEventsAttributedTo("anon:x"))

        // 3 is two events plus the one outbox copy that was rewritten.
        assertEquals(3, store.reattribute("anon:x", "u"))
        assertFalse(store.hasEventsAttributedTo("anon:x"))
        assertEquals(setOf("u"), store.eventsForAggregate("list:1").map { it.attributedToUserId }.toSet())
        // The queued outbox envelope carries the new user as well.
        assertEquals("u", store.pendingOutbox(10).single().envelope.attributedToUserId)
    }

    @Test
    fun pruneAnonymousDropsOldEventsThenTheOldestBeyondTheCap() = runBlocking {
        // n1 to n5 are anonymous, at seconds 1 to 5; "mine" belongs to user u.
        val anon = (1..5).map { ev("n$it", user = "anon:x", second = it) }
        store.appendEvents(anon + ev("mine", second = 0))
        anon.forEach { store.enqueueOutbox(it) }

        // The cutoff and the cap together leave only the two newest anonymous events, n4 and n5,
        // while the user's event is kept.
        store.pruneAnonymous(maxEvents = 2, cutoffIso = "2025-01-01T00:00:02Z")
        assertEquals(listOf("mine", "n4", "n5"), ids(store.eventsForAggregate("list:1")).sorted())
        // Outbox entries of pruned events are dropped with them.
        assertEquals(listOf("n4", "n5"), store.pendingOutbox(10).map { it.eventId })

        // With a cap of 0 and no cutoff nothing is pruned: the count stays at mine, n4 and n5.
        store.pruneAnonymous(maxEvents = 0, cutoffIso = null)
        assertEquals(3, store.countEvents())
    }

    @Test
    fun outboxKeepsEnqueueOrderAndAttemptsAndMetaAndClearAllEmptiesAll() = runBlocking {
        store.enqueueOutbox(ev("o2"))
        store.enqueueOutbox(ev("o1"))
        // Enqueueing o2 again, even under another aggregate, adds no second entry.
        store.enqueueOutbox(ev("o2", agg = "other"))
        store.incrementOutboxAttempt("o1", "boom")
        store.incrementOutboxAttempt("o1", "bang")
        store.updateOutboxEnvelope("o2", ev("o2").copy(payload = JsonPrimitive("enc")))
        val pending = store.pendingOutbox(10)
        // o2 keeps the place of its first enqueue, ahead of o1.
        assertEquals(listOf("o2", "o1"), pending.map { it.eventId })
        assertEquals(JsonPrimitive("enc"), pending[0].envelope.payload)
        // The attempts go up by one per call, and lastError keeps only the latest message.
        assertEquals(2 to "bang", pending[1].attempts to pending[1].lastError)
        assertTrue(pending[0].createdAtSeq < pending[1].createdAtSeq)
        // A limit of 1 returns the oldest entry.
        assertEquals(listOf("o2"), store.pendingOutbox(1).map { it.eventId })

        store.removeOutbox(listOf("o2"))
        assertEquals(1, store.outboxCount())
        store.metaSet("k", "1")
        store.metaSet("k", "2")
        // metaSet overwrites an existing key.
        assertEquals("2", store.metaGet("k"))

        store.appendEvents(listOf(ev("a")))
        // clearAll empties events, the outbox and the meta entries.
        store.clearAll()
        assertEquals(0 to 0, store.countEvents() to store.outboxCount())
        assertNull(store.metaGet("k"))
    }
}
