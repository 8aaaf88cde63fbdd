package ev.mana.eventsync.transport

import kotlinx.serialization.Serializable

/** RejectedEvent — ein abgewiesenes Event mit Fehlergrund. */
@Serializable
data class RejectedEvent(val eventId: String, val errorCode: String, val humanMessage: String? = null)
