package ev.mana.eventsync.engine

/**
 * Offline-only retention policy applied while the engine runs anonymously.
 *
 * Either limit may be set to `0` to disable that particular cap.
 */
data class AnonymousRetention(
    /** Max events to keep locally when anonymous. `0` = unlimited. */
    val maxEvents: Int = 10_000,
    /** Max age (in days) of events to keep locally when anonymous. `0` = unlimited. */
    val maxAgeDays: Int = 90
) {
    /**
     * DEFAULT keeps 10,000 events and 90 days, matching the constructor defaults; UNLIMITED zeroes
     * both, which disables each cap.
     */
    companion object {
        /** The default limits. */
        val DEFAULT = AnonymousRetention()

        /** No-op policy. */
        val UNLIMITED = AnonymousRetention(maxEvents = 0, maxAgeDays = 0)
    }
}
