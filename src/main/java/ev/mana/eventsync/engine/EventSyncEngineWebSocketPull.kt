/*
 * Runs one engine pull with pull's default arguments rather than force = true.
 */
package ev.mana.eventsync.engine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.pullOnce(engine: EventSyncEngine) {
    engine.pull()
}
