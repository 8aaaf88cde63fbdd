package ev.mana.eventsync.transport

import ev.mana.eventsync.core.FlexibleLongSerializer
import kotlinx.serialization.Serializable

/**
 * One appended event. [sequenceNumber] is `null` when no sequence number was assigned.
 * [aggregateId] identifies the aggregate this event belongs to.
 */
@Serializable
data class AppendedEvent(
    val eventId: String,
    @Serializable(with = FlexibleLongSerializer::class)
    val sequenceNumber: Long? = null,
    val aggregateId: String,
)
