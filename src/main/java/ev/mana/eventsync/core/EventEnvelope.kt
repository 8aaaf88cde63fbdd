/*
 * Holds one event as a serializable data class with identifiers, actor context, timestamps,
 * optional ordering and causation fields, and a JSON payload, reading sequenceNumber through
 * FlexibleLongSerializer. Both helpers build new instances with copy, leaving the receiver
 * unchanged.
 */
package ev.mana.eventsync.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Immutable event record.
 */
@Serializable
data class EventEnvelope(
    val eventId: String,
    val aggregateId: String,
    val appId: String,
    val eventType: String,
    val eventVersion: Int,
    val occurredAt: String,
    val receivedAt: String? = null,
    @Serializable(with = FlexibleLongSerializer::class)
    val sequenceNumber: Long? = null,
    val causationId: String? = null,
    val correlationId: String? = null,
    val actor: ActorContext,
    val attributedToUserId: String,
    val origin: String,
    val idempotencyKey: String,
    val clientId: String? = null,
    val payloadHash: String? = null,
    val payload: JsonElement,
) {
    /**
     * Returns a copy of this envelope with its payload replaced.
     */
    fun withPayload(newPayload: JsonElement): EventEnvelope = copy(payload = newPayload)

    /**
     * Changes only attributedToUserId; actor is kept, so the acting context and the attributed
     * user may differ afterward.
     */
    fun attributedTo(userId: String): EventEnvelope = copy(
        attributedToUserId = userId,
    )
}
