package ev.mana.eventsync.engine

/** Result of claiming anonymous events for a signed-in user. */
data class ClaimResult(
    /** Number of events rewritten from anon id -> userId. */
    val rewrittenEvents: Int,
    /** New authenticated id events are now attached to. */
    val newUserId: String
)
