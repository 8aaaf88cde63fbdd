/*
 * Serializable wire payload carrying a batch of event envelopes to append.
 */
package ev.mana.eventsync.transport

import ev.mana.eventsync.core.EventEnvelope
import kotlinx.serialization.Serializable

@Serializable
data class AppendRequest(
    val events: List<EventEnvelope>,
)
