/*
 * Serializable actor record; the companion builds user actors.
 */
package ev.mana.eventsync.core

import kotlinx.serialization.Serializable

/**
 * Wer eine Mutation ausgelöst hat.
 */
@Serializable
data class ActorContext(
    val kind: String,
    val principalId: String,
    val displayName: String? = null,
) {
    companion object {
        /**
         * Always sets kind to "user" and defaults displayName to "android".
         */
        fun user(principalId: String, displayName: String = "android") =
            ActorContext(kind = "user", principalId = principalId, displayName = displayName)
    }
}
