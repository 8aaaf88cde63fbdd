package ev.mana.eventsync.room

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Index
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Transaction
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.room.Update
import ev.mana.core.net.manaJson
import ev.mana.eventsync.core.EventEnvelope

/** Events, keyed by idempotency key; the envelope is stored whole as JSON. */
@Entity(tableName = "events")
data class EventRow(
    @PrimaryKey val idempotencyKey: String,
    val eventId: String,
    val aggregateId: String,
    val attributedToUserId: String,
    val occurredAt: String,
    val sequenceNumber: Long?,
    val envelope: EventEnvelope,
)

/** Outbox rows; [seq] grows with every enqueue and gives the push order. */
@Entity(tableName = "outbox", indices = [Index(value = ["eventId"], unique = true)])
data class OutboxRow(
    @PrimaryKey(autoGenerate = true) val seq: Long = 0,
    val eventId: String,
    val attributedToUserId: String,
    val envelope: EventEnvelope,
    val attempts: Int = 0,
    val lastError: String? = null,
)

@Entity(tableName = "meta")
data class MetaRow(@PrimaryKey val name: String, val value: String)

class EnvelopeConverter {
    @TypeConverter
    fun toJson(envelope: EventEnvelope): String = manaJson.encodeToString(EventEnvelope.serializer(), envelope)

    @TypeConverter
    fun fromJson(json: String): EventEnvelope = manaJson.decodeFromString(EventEnvelope.serializer(), json)
}

// Causal order as in InMemoryEventStore: sequence number (none last), then occurrence time, then
// insertion order.
private const val CAUSAL = "sequenceNumber IS NULL, sequenceNumber, occurredAt, rowid"
private const val HAS_PREFIX = "substr(aggregateId, 1, length(:prefix)) = :prefix"

@Dao
abstract class EventSyncDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertEvents(rows: List<EventRow>): List<Long>

    @Query("SELECT envelope FROM events WHERE aggregateId = :aggregateId ORDER BY $CAUSAL")
    abstract suspend fun eventsForAggregate(aggregateId: String): List<EventEnvelope>

    @Query("SELECT envelope FROM events WHERE $HAS_PREFIX ORDER BY $CAUSAL")
    abstract suspend fun eventsWithPrefix(prefix: String): List<EventEnvelope>

    @Query("DELETE FROM events WHERE $HAS_PREFIX")
    abstract suspend fun purgeByAggregatePrefix(prefix: String): Int

    @Query("SELECT COUNT(*) FROM events")
    abstract suspend fun countEvents(): Int

    @Query("SELECT EXISTS(SELECT 1 FROM events WHERE attributedToUserId = :userId)")
    abstract suspend fun hasEventsAttributedTo(userId: String): Boolean

    @Query("SELECT * FROM events WHERE attributedToUserId = :userId")
    abstract suspend fun eventsAttributedTo(userId: String): List<EventRow>

    @Query("SELECT * FROM outbox WHERE attributedToUserId = :userId")
    abstract suspend fun outboxAttributedTo(userId: String): List<OutboxRow>

    @Query("SELECT * FROM events WHERE substr(attributedToUserId, 1, length(:prefix)) = :prefix ORDER BY occurredAt, rowid")
    abstract suspend fun eventsAttributedWithPrefix(prefix: String): List<EventRow>

    @Update
    abstract suspend fun updateEvents(rows: List<EventRow>)

    @Update
    abstract suspend fun updateOutbox(rows: List<OutboxRow>)

    @Query("DELETE FROM events WHERE idempotencyKey IN (:keys)")
    abstract suspend fun deleteEvents(keys: List<String>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun enqueueOutbox(row: OutboxRow)

    @Query("SELECT * FROM outbox ORDER BY seq LIMIT :limit")
    abstract suspend fun pendingOutbox(limit: Int): List<OutboxRow>

    @Query("DELETE FROM outbox WHERE eventId IN (:eventIds)")
    abstract suspend fun removeOutbox(eventIds: List<String>)

    @Query("UPDATE outbox SET attempts = attempts + 1, lastError = :error WHERE eventId = :eventId")
    abstract suspend fun incrementOutboxAttempt(eventId: String, error: String?)

    @Query("UPDATE outbox SET envelope = :envelope, attributedToUserId = :userId WHERE eventId = :eventId")
    abstract suspend fun updateOutboxEnvelope(eventId: String, envelope: EventEnvelope, userId: String)

    @Query("SELECT COUNT(*) FROM outbox")
    abstract suspend fun outboxCount(): Int

    @Query("SELECT value FROM meta WHERE name = :name")
    abstract suspend fun metaGet(name: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun metaSet(row: MetaRow)

    @Query("DELETE FROM events")
    abstract suspend fun deleteAllEvents()

    @Query("DELETE FROM outbox")
    abstract suspend fun deleteAllOutbox()

    @Query("DELETE FROM meta")
    abstract suspend fun deleteAllMeta()

    /** Rewrites the attribution in events and outbox; each rewritten row counts once. */
    @Transaction
    open suspend fun reattribute(fromUserId: String, toUserId: String): Int {
        val events = eventsAttributedTo(fromUserId)
            .map { it.copy(attributedToUserId = toUserId, envelope = it.envelope.attributedTo(toUserId)) }
        val outbox = outboxAttributedTo(fromUserId)
            .map { it.copy(attributedToUserId = toUserId, envelope = it.envelope.attributedTo(toUserId)) }
        updateEvents(events)
        updateOutbox(outbox)
        return events.size + outbox.size
    }

    /** Drops anonymous events older than the cutoff, then the oldest beyond [maxEvents], with their outbox rows. */
    @Transaction
    open suspend fun pruneAnonymous(maxEvents: Int, cutoffIso: String?) {
        val (old, kept) = eventsAttributedWithPrefix("anon:")
            .partition { cutoffIso != null && it.occurredAt < cutoffIso }
        val remove = if (maxEvents > 0 && kept.size > maxEvents) old + kept.take(kept.size - maxEvents) else old
        remove.chunked(500).forEach { rows ->
            deleteEvents(rows.map { it.idempotencyKey })
            removeOutbox(rows.map { it.eventId })
        }
    }

    @Transaction
    open suspend fun clearAll() {
        deleteAllEvents()
        deleteAllOutbox()
        deleteAllMeta()
    }
}

@Database(entities = [EventRow::class, OutboxRow::class, MetaRow::class], version = 1, exportSchema = false)
@TypeConverters(EnvelopeConverter::class)
abstract class EventSyncDatabase : RoomDatabase() {
    abstract fun dao(): EventSyncDao
}

/** Opens (or creates) the event-sync database file [name] in the app's database folder. */
fun createEventSyncDatabase(context: Context, name: String): EventSyncDatabase =
    Room.databaseBuilder(context, EventSyncDatabase::class.java, name).build()
