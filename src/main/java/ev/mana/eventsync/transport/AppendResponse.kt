/*
 * Serializable append result; absent fields decode as empty accepted and rejected lists and a null
 * nowMs.
 */
package ev.mana.eventsync.transport

import kotlinx.serialization.Serializable

@Serializable
data class AppendResponse(
    val accepted: List<AppendedEvent> = emptyList(),
    val rejected: List<RejectedEvent> = emptyList(),
    val nowMs: Long? = null,
)
