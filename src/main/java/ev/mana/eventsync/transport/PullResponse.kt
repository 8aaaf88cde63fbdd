package ev.mana.eventsync.transport

import ev.mana.eventsync.core.EventEnvelope
import kotlinx.serialization.Serializable

/** Server response for pulling events */
@Serializable
data class PullResponse(
    val events: List<EventEnvelope> = emptyList(),
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
