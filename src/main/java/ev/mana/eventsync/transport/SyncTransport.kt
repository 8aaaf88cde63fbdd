/*
 * Wire contract for the sync service: append pushes event batches; pull reads after a cursor, 100
 * by default.
 */
package ev.mana.eventsync.transport

import ev.mana.eventsync.core.EventEnvelope

/**
 * Wire-Protokoll gegen den Sync-Service.
 */
interface SyncTransport {
    suspend fun append(events: List<EventEnvelope>): AppendResponse
    suspend fun pull(since: Long, limit: Int = 100): PullResponse
}
