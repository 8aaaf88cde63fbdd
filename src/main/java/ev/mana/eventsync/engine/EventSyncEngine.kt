/*
 * Coordinates a local event log with a sync server. Events are written in plaintext to the store,
 * queued encrypted in an outbox, pushed in batches by drainOutbox, and fetched page by page by
 * pull, which decrypts and appends them. The crypto provider, anonymous-ID cache, poll job,
 * websocket and in-flight flags share one Mutex, held around short field reads and writes;
 * listeners use a separate synchronized map. Start-up and signIn follow the same order: bootstrap
 * crypto, re-encrypt the outbox, pull, drain, then start polling and the optional websocket.
 * Anonymous users get no sync, only retention pruning.
 */
package ev.mana.eventsync.engine

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.ActorContext
import ev.mana.eventsync.core.EventEnvelope
import ev.mana.eventsync.core.EventStore
import ev.mana.eventsync.core.EventStoreKeys
import ev.mana.eventsync.core.EventSyncError
import ev.mana.eventsync.core.OutboxEntry
import ev.mana.eventsync.core.Ulid
import ev.mana.eventsync.crypto.CryptoContext
import ev.mana.eventsync.crypto.CryptoProvider
import ev.mana.eventsync.crypto.MasterKeyCryptoProvider
import ev.mana.eventsync.crypto.NoOpCryptoProvider
import ev.mana.eventsync.crypto.decryptPulledPayload
import ev.mana.eventsync.transport.AppendedEvent
import ev.mana.eventsync.transport.SyncTransport
import ev.mana.eventsync.transport.SyncWebSocket
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlin.time.Duration.Companion.days

/**
 * Client-SDK-Kern: bündelt append-only-EventStore, Outbox, Pull-/Push-Sync und
 * Payload-Verschlüsselung über einen [CryptoProvider].
 */
class EventSyncEngine internal constructor(
    internal val config: EventSyncConfig,
    private val auth: AuthClient,
    private val store: EventStore,
    private val transport: SyncTransport,
    private val scope: CoroutineScope,
    private val clock: Clock = Clock.System,
    private val cryptoBootstrap: suspend () -> CryptoProvider = { NoOpCryptoProvider() },
    private val webSocketFactory: ((() -> Unit) -> SyncWebSocket)? = null,
    private val shredScopeImpl: (suspend (String, String?) -> Unit)? = null,
) {
    // Guards crypto, cachedAnonId, pollJob, ws and both in-flight flags; store and transport calls
    // run outside it, so each user copies the value it needs under the lock first.
    private val lock = Mutex()
    // Starts as noop and is replaced by bootstrapCrypto; readers take a snapshot under the lock,
    // so one pull page or one emit uses a single provider throughout.
    private var crypto: CryptoProvider = NoOpCryptoProvider()
    private var cachedAnonId: String? = null
    private val listeners = mutableMapOf<String, (String) -> Unit>()

    /** Wird gerufen, sobald der Server den Sync sperrt (Abo erforderlich). */
    var onSyncRequired: (() -> Unit)? = null
    // Volatile because pull and drainOutbox read it without taking the lock.
    @Volatile
    var isSyncRequired: Boolean = false
        private set

    // Receives errors from crypto bootstrap, outbox re-encryption, decrypt failures and any sync
    // error except an outdated schema.
    var onError: ((Throwable) -> Unit)? = null

    // Exceptions thrown by this callback are swallowed in recordDecryptFailure, so onError still
    // fires and the pull continues.
    var onDecryptFailure: ((DecryptFailure) -> Unit)? = null

    /** Veraltetes App-Schema: terminal, nicht sync-sperrend. */
    var onSchemaOutdated: (() -> Unit)? = null

    // Poll loop launched in scope; replaced by startPollTimer and cancelled by stop.
    private var pollJob: Job? = null
    private var ws: SyncWebSocket? = null
    // These flags keep pulls and pushes from overlapping when poll, websocket and explicit calls
    // coincide; each is set under the lock and cleared in a finally block.
    private var pullInFlight = false
    private var pushInFlight = false
    // Set while an outbox entry failed to re-encrypt, so drainOutbox does not push it as plaintext.
    @Volatile
    private var outboxUnencrypted = false

    // ─── Lifecycle ────────────────────────────────────────────

    suspend fun start() {
        // Crypto must be set up first, because reencryptOutbox and drainOutbox both decide what to
        // do based on the current provider.
        bootstrapCrypto()
        // Anonymous sessions never sync; only the local retention limits are applied.
        if (!isSignedIn()) {
            enforceRetention()
            return
        }
        // Re-encryption runs before drainOutbox, so entries queued under the noop provider are
        // sealed before they can be pushed.
        reencryptOutbox()
        pull()
        drainOutbox()
        startPollTimer()
        if (config.enableWebSocket) startWebSocket()
    }

    // Only tears down the poll job and websocket; crypto, isSyncRequired and stored data stay as
    // they are, so start can resume later.
    suspend fun stop() {
        lock.withLock {
            pollJob?.cancel()
            pollJob = null
            ws?.stop()
            ws = null
        }
    }

    // ─── Auth-Modus ───────────────────────────────────────────

    suspend fun authMode(): AuthMode {
        val user = auth.currentSubject()
        return if (user != null) AuthMode.SignedIn(user) else AuthMode.Anonymous(anonymousUserId())
    }

    private suspend fun isSignedIn(): Boolean = auth.currentSubject() != null

    /**
     * Stabile anonyme Identität, abgeleitet aus der Guest-ID des [AuthClient]
     * (`currentGuestId` bzw. `ensureGuestId`) und in den Metadaten gespeichert.
     */
    suspend fun anonymousUserId(): String {
        // A cached value returns at once; otherwise the lock is released before the store is read.
        lock.withLock { cachedAnonId }?.let { return it }
        // An empty value counts as absent, because signIn clears the key by writing an empty
        // string.
        val stored = store.metaGet(EventStoreKeys.ANONYMOUS_USER_ID)?.takeIf { it.isNotEmpty() }
        if (stored != null) {
            lock.withLock { cachedAnonId = stored }
            return stored
        }
        // Reuses an existing guest ID if there is one and only asks for a new one otherwise; for
        // guest "g1" the ID becomes "anon:g1" and is persisted.
        val guest = auth.currentGuestId() ?: auth.ensureGuestId()
        val anonId = "anon:$guest"
        store.metaSet(EventStoreKeys.ANONYMOUS_USER_ID, anonId)
        lock.withLock { cachedAnonId = anonId }
        return anonId
    }

    suspend fun hasPendingAnonymousEvents(): Boolean {
        // Returns false once signIn has cleared the stored ID, even if events attributed to the
        // old anonymous ID remain.
        val anon = store.metaGet(EventStoreKeys.ANONYMOUS_USER_ID)?.takeIf { it.isNotEmpty() } ?: return false
        return store.hasEventsAttributedTo(anon)
    }

    // ─── Validated Envelope-Factory ────────────────────────────

    suspend fun makeEnvelope(
        aggregateId: String,
        eventType: String,
        payload: JsonElement,
        eventVersion: Int = 1,
        causationId: String? = null,
        correlationId: String? = null,
    ): EventEnvelope {
        val mode = authMode()
        val userId = when (mode) {
            is AuthMode.SignedIn -> mode.userId
            is AuthMode.Anonymous -> mode.anonId
        }
        // The same ULID serves as event ID and idempotency key, so a retried push of the same
        // envelope carries the same key.
        val eventId = Ulid.generate()
        return EventEnvelope(
            eventId = eventId,
            aggregateId = aggregateId,
            appId = config.appId,
            eventType = eventType,
            eventVersion = eventVersion,
            occurredAt = nowIso(),
            causationId = causationId,
            correlationId = correlationId,
            actor = ActorContext.user(userId),
            attributedToUserId = userId,
            origin = "user",
            idempotencyKey = eventId,
            clientId = clientId(),
            payload = payload,
        )
    }

    // ─── Emit ─────────────────────────────────────────────────

    /** Crypto-Scope eines Events: Aggregat × Nutzer × App. Dieselbe Funktion
     *  (frisch konstruiert) bei Emit und Decrypt. */
    private fun cryptoContext(envelope: EventEnvelope): CryptoContext =
        CryptoContext(
            aggregateId = envelope.aggregateId,
            attributedToUserId = envelope.attributedToUserId,
            appId = envelope.appId,
        )

    /** Persistiert das Event lokal im Klartext und legt es verschlüsselt ins Outbox. */
    suspend fun emit(envelope: EventEnvelope) {
        // The local log always keeps the plaintext payload; only the outbox copy is encrypted,
        // using a provider snapshot taken under the lock.
        store.appendEvents(listOf(envelope))
        val provider = lock.withLock { crypto }
        val ctx = cryptoContext(envelope)
        val encryptedPayload = provider.encryptPayload(envelope.payload, ctx)
        val encryptedEnvelope = envelope.withPayload(encryptedPayload)
        store.enqueueOutbox(encryptedEnvelope)
        // Listener über die Änderung am Aggregat informieren.
        notify(envelope.aggregateId)
        // Signed-in users push immediately; anonymous emits instead prune the log according to the
        // retention limits.
        if (isSignedIn()) {
            drainOutbox()
        } else {
            enforceRetention()
        }
    }

    // ─── Queries ──────────────────────────────────────────────

    suspend fun eventsForAggregate(aggregateId: String): List<EventEnvelope> =
        store.eventsForAggregate(aggregateId)

    suspend fun eventsForAggregatePrefix(
        prefix: String,
    ): Map<String, List<EventEnvelope>> = store.eventsForAggregatePrefix(prefix)

    // ─── Claim ────────────────────────────────────────────────

    suspend fun signIn(realUserId: String): ClaimResult {
        // Events attributed to the anonymous ID are moved to the real user before that ID is
        // forgotten; the count is returned in ClaimResult.
        val anonId = anonymousUserId()
        val reattributed = store.reattribute(anonId, realUserId)
        lock.withLock { cachedAnonId = null }
        // Cleared by writing an empty string, which anonymousUserId and hasPendingAnonymousEvents
        // treat as absent.
        store.metaSet(EventStoreKeys.ANONYMOUS_USER_ID, "")
        // bootstrapCrypto checks isSignedIn, so the AuthClient must already report the subject;
        // otherwise the noop provider stays active.
        bootstrapCrypto()
        reencryptOutbox()
        pull()
        drainOutbox()
        startPollTimer()
        if (config.enableWebSocket) startWebSocket()
        return ClaimResult(reattributed, realUserId)
    }

    suspend fun signOut() {
        stop()
    }

    /** Schlüssel eines Scopes löschen (Crypto-Shredding). Braucht einen von der App
     *  gereichten Scope-Vault-Callback (`shredScopeImpl`). */
    @Throws(EventSyncError.Vault::class)
    suspend fun shredScope(scopeId: String, shredAfterIso: String? = null) {
        // Without a configured callback this throws EventSyncError.Vault instead of silently doing
        // nothing.
        val impl = shredScopeImpl ?: throw EventSyncError.Vault(
            "shredScope: kein Scope-Vault konfiguriert",
        )
        impl(scopeId, shredAfterIso)
    }

    suspend fun purgeAggregatePrefix(idPrefix: String): Int =
        store.purgeByAggregatePrefix(idPrefix)

    // Outbox entries written before sign-in (or while no real provider could be bootstrapped) were
    // encrypted with the noop provider. They are re-encrypted with the current provider before the
    // next push, at sign-in and at start; entries already sealed are left as they are. An entry
    // that fails is left unchanged and reported, the remaining entries are still processed, and the
    // outbox is not pushed until a later pass succeeds.
    private suspend fun reencryptOutbox() {
        val provider = lock.withLock { crypto }
        // With the noop provider active there is nothing to seal, and outboxUnencrypted keeps its
        // previous value.
        if (provider.providerId == NoOpCryptoProvider.ID) return
        // Reads up to 100000 pending entries in one call, unlike the 100-entry batches used by
        // drainOutbox.
        val pending = store.pendingOutbox(limit = 100000)
        var failed = false
        for (entry in pending) {
            // Skips payloads that are JSON strings starting with
            // MasterKeyCryptoProvider.ENVELOPE_PREFIX, since those are already sealed.
            if ((entry.envelope.payload as? JsonPrimitive)?.contentOrNull?.startsWith(MasterKeyCryptoProvider.ENVELOPE_PREFIX) == true) continue
            runCatching {
                val ctx = cryptoContext(entry.envelope)
                // Each entry runs in its own runCatching, so one failure marks the pass as failed
                // but does not stop the remaining entries.
                val plaintext = provider.decryptPayload(entry.envelope.payload, ctx)
                val encrypted = provider.encryptPayload(plaintext, ctx)
                store.updateOutboxEnvelope(entry.eventId, entry.envelope.withPayload(encrypted))
            }.onFailure { failed = true; onError?.invoke(it) }
        }
        // Set from this pass alone, so a later fully successful pass clears a flag left by an
        // earlier failure and drainOutbox can push again.
        outboxUnencrypted = failed
    }

    // ─── Subscribe ────────────────────────────────────────────

    fun onAggregateChange(listener: (String) -> Unit): String {
        // The ULID token is the only handle for removing the listener with unsubscribe.
        val token = Ulid.generate()
        synchronized(listeners) { listeners[token] = listener }
        return token
    }

    fun unsubscribe(token: String) {
        synchronized(listeners) { listeners.remove(token) }
    }

    private fun notify(aggregateId: String) {
        // Listeners are copied and called outside the synchronized block, so a listener may
        // subscribe or unsubscribe without altering the map during iteration.
        val copied = synchronized(listeners) { listeners.values.toList() }
        for (listener in copied) listener(aggregateId)
    }

    // ─── Stats + Cleanup ──────────────────────────────────────

    suspend fun stats(): EngineStats {
        val eventCount = store.countEvents()
        val outboxCount = store.outboxCount()
        val lastSyncAt = store.metaGet(EventStoreKeys.LAST_SYNC_AT)
        val mode = authMode()
        // A missing key, or the empty string written by clearDecryptFailures, parses to 0.
        val failureCount = store.metaGet(EventStoreKeys.DECRYPT_FAILURE_COUNT)?.toIntOrNull() ?: 0
        val lastFailureAt = store.metaGet(EventStoreKeys.DECRYPT_FAILURE_LAST_AT)?.takeIf { it.isNotEmpty() }
        return EngineStats(eventCount, outboxCount, lastSyncAt, mode, failureCount, lastFailureAt)
    }

    suspend fun clearDecryptFailures() {
        // Resetting writes empty strings rather than deleting; stats and recordDecryptFailure read
        // these as zero or absent.
        store.metaSet(EventStoreKeys.DECRYPT_FAILURE_COUNT, "")
        store.metaSet(EventStoreKeys.DECRYPT_FAILURE_LAST_AT, "")
        store.metaSet(EventStoreKeys.DECRYPT_FAILURE_LAST_EVENT, "")
    }

    /** Zählt einen Entschlüsselungsfehler in den Metadaten hoch und meldet ihn an die Callbacks. */
    private suspend fun recordDecryptFailure(event: EventEnvelope, error: Throwable) {
        // For example, a stored "3" becomes "4", and an empty or missing count becomes "1".
        val count = store.metaGet(EventStoreKeys.DECRYPT_FAILURE_COUNT)?.toIntOrNull() ?: 0
        store.metaSet(EventStoreKeys.DECRYPT_FAILURE_COUNT, (count + 1).toString())
        store.metaSet(EventStoreKeys.DECRYPT_FAILURE_LAST_AT, nowIso())
        store.metaSet(EventStoreKeys.DECRYPT_FAILURE_LAST_EVENT, event.eventId)
        val failure = DecryptFailure(event.eventId, event.aggregateId, event.eventType, error)
        runCatching { onDecryptFailure?.invoke(failure) }
        onError?.invoke(EventSyncError.DecryptFailed(event.eventId))
    }

    suspend fun clearLocal() {
        store.clearAll()
        // The cache is dropped so the next anonymousUserId call reads the cleared store and
        // derives the ID again from the guest ID.
        lock.withLock { cachedAnonId = null }
    }

    // ─── Internal ─────────────────────────────────────────────

    private fun nowIso(): String = clock.now().toString()

    private suspend fun clientId(): String {
        // Generated once per store and persisted; after clearLocal a new client ID is generated.
        val existing = store.metaGet(EventStoreKeys.CLIENT_ID)?.takeIf { it.isNotEmpty() }
        if (existing != null) return existing
        val fresh = Ulid.generate()
        store.metaSet(EventStoreKeys.CLIENT_ID, fresh)
        return fresh
    }

    private suspend fun bootstrapCrypto() {
        // Encryption disabled or no signed-in subject means noop; if bootstrap throws, it also
        // falls back to noop and reports the error, and drainOutbox then holds the outbox back.
        if (!config.enableEncryption || !isSignedIn()) {
            lock.withLock { crypto = NoOpCryptoProvider() }
            return
        }
        try {
            val provider = cryptoBootstrap()
            lock.withLock { crypto = provider }
        } catch (e: Throwable) {
            lock.withLock { crypto = NoOpCryptoProvider() }
            onError?.invoke(e)
        }
    }

    private suspend fun enforceRetention() {
        val retention = config.anonymousRetention
        // A value of zero or less disables a limit; with both disabled, nothing is pruned.
        if (retention.maxEvents <= 0 && retention.maxAgeDays <= 0) return
        // With maxAgeDays 30, the cutoff is the current instant minus 30 days as an ISO string;
        // null passes no age limit to pruneAnonymous.
        val cutoffIso = if (retention.maxAgeDays > 0) {
            clock.now().minus(retention.maxAgeDays.days).toString()
        } else {
            null
        }
        // Pruning failures are ignored, so emit and start continue regardless.
        runCatching {
            store.pruneAnonymous(retention.maxEvents, cutoffIso)
        }
    }

    private suspend fun startWebSocket() {
        val factory = webSocketFactory ?: return
        lock.withLock {
            // Only one websocket is created; its callback launches a pull in scope each time it
            // fires.
            if (ws == null) {
                ws = factory { scope.launch { pull() } }.also { it.start() }
            }
        }
    }

    private suspend fun startPollTimer() {
        lock.withLock {
            // The previous loop is cancelled first, so repeated start or signIn calls leave a
            // single poll loop running.
            pollJob?.cancel()
            pollJob = scope.launch { pollTimerLoop(this@EventSyncEngine) }
        }
    }

    internal suspend fun pull(force: Boolean = false) {
        if (!isSignedIn()) return
        // force bypasses the subscription pause, so a caller can probe whether sync works again.
        if (isSyncRequired && !force) return
        val acquired = lock.withLock {
            if (pullInFlight) {
                false
            } else {
                pullInFlight = true
                true
            }
        }
        if (!acquired) return
        try {
            // A missing or unparsable cursor starts the pull from 0.
            var cursor = store.metaGet(EventStoreKeys.LAST_PULL_CURSOR)?.toLongOrNull() ?: 0L
            while (true) {
                val response = transport.pull(cursor, limit = 100)
                if (response.events.isEmpty()) break

                // The provider is snapshotted once per page, so a concurrent bootstrap cannot
                // switch providers partway through a page.
                val provider = lock.withLock { crypto }
                val decryptedEvents = mutableListOf<EventEnvelope>()
                for (envelope in response.events) {
                    try {
                        val plaintext = decryptPulledPayload(
                            payload = envelope.payload,
                            eventId = envelope.eventId,
                            provider = provider,
                            context = cryptoContext(envelope),
                        )
                        decryptedEvents.add(envelope.withPayload(plaintext))
                    } catch (e: Throwable) {
                        // A failed event is counted and reported but not appended; the rest of the
                        // page still proceeds.
                        recordDecryptFailure(envelope, e)
                    }
                }

                store.appendEvents(decryptedEvents)
                // Each changed aggregate is notified once per page, however many events it
                // received.
                decryptedEvents.map { it.aggregateId }.toSet().forEach(::notify)

                // The cursor moves to the last event of the raw response, including events that
                // failed to decrypt, and is persisted after every page.
                response.events.lastOrNull()?.sequenceNumber?.let { last ->
                    cursor = last
                    store.metaSet(EventStoreKeys.LAST_PULL_CURSOR, cursor.toString())
                }
                if (!response.hasMore) break
            }
            // LAST_SYNC_AT is written only after all pages succeed; an exception skips this step
            // and the lifting of the sync pause.
            store.metaSet(EventStoreKeys.LAST_SYNC_AT, nowIso())
            // Erfolgreicher Pull → Sync-Sperre aufheben.
            clearSyncRequired()
        } catch (e: Throwable) {
            // Cancellation (stop or signOut during a pull) is no sync error. A subscription error
            // pauses sync. Any other error goes to reportSyncError, which stops the engine on an
            // outdated schema.
            if (e is CancellationException) throw e
            if (isSubscriptionRequired(e)) enterSyncRequired() else reportSyncError(e)
        } finally {
            lock.withLock { pullInFlight = false }
        }
    }

    // True when encryption is configured but bootstrap left the noop provider in place.
    private fun isCryptoDegraded(provider: CryptoProvider): Boolean =
        config.enableEncryption && provider.providerId == NoOpCryptoProvider.ID

    internal suspend fun drainOutbox(force: Boolean = false) {
        if (!isSignedIn()) return
        if (isSyncRequired && !force) return
        val provider = lock.withLock { crypto }
        // With encryption enabled but only the noop provider available, or with an entry that
        // failed to re-encrypt, pushing would send unencrypted payloads. The outbox stays queued
        // until a real provider is bootstrapped and re-encrypts it.
        if (isCryptoDegraded(provider) || outboxUnencrypted) return
        val acquired = lock.withLock {
            if (pushInFlight) {
                false
            } else {
                pushInFlight = true
                true
            }
        }
        if (!acquired) return
        try {
            while (true) {
                // Accepted entries are removed, so each loop pass reads the next 100 still
                // pending.
                val batch = store.pendingOutbox(limit = 100)
                if (batch.isEmpty()) break
                try {
                    val response = transport.append(batch.map(OutboxEntry::envelope))
                    store.removeOutbox(response.accepted.map(AppendedEvent::eventId))
                    // Rejected entries stay queued with their attempt count raised and a "code:
                    // message" note, and draining stops for this call.
                    if (response.rejected.isNotEmpty()) {
                        for (r in response.rejected) {
                            store.incrementOutboxAttempt(r.eventId, "${r.errorCode}: ${r.humanMessage ?: ""}")
                        }
                        break
                    }
                    // Erfolgreicher Push → Sync-Sperre aufheben.
                    clearSyncRequired()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    if (isSchemaOutdated(e)) {
                        // Veraltetes Schema: keine Versuche hochzählen, nicht sperren, nur terminal melden.
                        reportSyncError(e)
                        break
                    }
                    if (isSubscriptionRequired(e)) {
                        // Server verlangt ein Abo: in den Sync-Required-Zustand wechseln, ohne Versuche hochzuzählen.
                        enterSyncRequired()
                        break
                    }
                    // A generic failure charges one attempt to every entry in the batch, then
                    // stops draining.
                    for (entry in batch) {
                        store.incrementOutboxAttempt(entry.eventId, e.message ?: "error")
                    }
                    reportSyncError(e)
                    break
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            reportSyncError(e)
        } finally {
            lock.withLock { pushInFlight = false }
        }
    }

    /** Der Sync-Server verweigert den Zugriff (Abo erforderlich) → Sync-Required-Zustand
     *  statt Rückstau. */
    private fun isSubscriptionRequired(e: Throwable): Boolean = e is EventSyncError.SubscriptionRequired

    /** Veraltetes App-Schema. Terminal, aber nicht sync-sperrend (siehe [reportSyncError]). */
    private fun isSchemaOutdated(e: Throwable): Boolean = e is EventSyncError.SchemaOutdated

    /** Übergeht in die Sync-sperrende Pause. Idempotent — Signal nur bei der Zustandsänderung. */
    private fun enterSyncRequired() {
        if (!isSyncRequired) {
            isSyncRequired = true
            onSyncRequired?.invoke()
        }
    }

    private fun clearSyncRequired() {
        // Unlike enterSyncRequired, leaving the pause fires no callback.
        if (isSyncRequired) isSyncRequired = false
    }

    /** Meldet einen Sync-/Push-Fehler über [onError]. Ein veraltetes App-Schema stoppt stattdessen
     *  die Engine und meldet sich über [onSchemaOutdated]. */
    private suspend fun reportSyncError(e: Throwable) {
        if (!isSchemaOutdated(e)) {
            onError?.invoke(e)
            return
        }
        // Stops polling and the websocket without setting isSyncRequired, so explicit pull or
        // drain calls are still possible afterwards.
        stop()
        onSchemaOutdated?.invoke()
    }
}
