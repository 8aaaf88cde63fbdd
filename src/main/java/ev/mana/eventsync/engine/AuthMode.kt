package ev.mana.eventsync.engine

/**
 * Auth-mode state reported by the engine.
 *
 * When [Anonymous], local events are attributed to an anon id; when
 * [SignedIn], to the userId.
 */
sealed interface AuthMode {
    /**
     * Both variants are data classes, so modes compare equal when their ids match.
     */
    data class Anonymous(val anonId: String) : AuthMode
    data class SignedIn(val userId: String) : AuthMode
}
