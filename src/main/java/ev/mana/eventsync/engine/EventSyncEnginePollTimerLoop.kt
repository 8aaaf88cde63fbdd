package ev.mana.eventsync.engine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Waits one poll interval, then pulls and drains the outbox, for as long as the scope is active.
 */
internal suspend fun CoroutineScope.pollTimerLoop(engine: EventSyncEngine) {
    while (isActive) {
        // The first pull waits a full interval; zero or negative seconds makes delay return at
        // once.
        delay(engine.config.pollIntervalSeconds.toDuration(DurationUnit.SECONDS))
        // Stops a cancelled scope from starting another pull.
        if (!isActive) break
        engine.pull(force = true)
        engine.drainOutbox(force = true)
    }
}
