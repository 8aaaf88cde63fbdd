/*
 * Drives real engines built by createEventSyncEngine over Room databases and one shared OkHttp
 * client, against a local server started once per class. SyncStub's maps record subscriptions,
 * pushed events, open sockets and schema hashes, and the tests seed and inspect them. Each engine
 * gets its own database file named from app id and device, so two engines with the same app id act
 * as two devices of one user. ListsRepository serves as the app-level writer and reader, letting
 * assertions compare list titles. All engines share one coroutine scope that is cancelled after
 * each test.
 */
package ev.mana.eventsync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ev.mana.core.auth.AuthClient
import ev.mana.core.net.manaHttpClient
import ev.mana.eventsync.crypto.ScopeShreddedException
import ev.mana.eventsync.engine.AnonymousRetention
import ev.mana.eventsync.engine.DecryptFailure
import ev.mana.eventsync.engine.EventSyncConfig
import ev.mana.eventsync.engine.EventSyncEngine
import ev.mana.eventsync.engine.createEventSyncEngine
import ev.mana.eventsync.room.RoomEventStore
import ev.mana.eventsync.room.createEventSyncDatabase
import ev.mana.eventsync.transport.KtorSyncWebSocket
import ev.mana.ui.ManaTokenStore
import ev.mana.zitare.android.data.ListsRepository
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AuthStub
import stubs.StubServer
import stubs.SyncStub
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.seconds

/** The engine as createEventSyncEngine builds it, over Room, against the sync and vault stand-ins. */
@RunWith(RobolectricTestRunner::class)
class EventSyncEngineTest {
    companion object {
        lateinit var url: String
        /**
         * This must run before any instance exists, because the auth field initializer reads url.
         */
        @BeforeClass @JvmStatic fun server() { url = StubServer.start() }
    }

    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val http = manaHttpClient(OkHttp.create())
    private val auth = AuthClient(http, url, ManaTokenStore(ctx))
    /**
     * SupervisorJob keeps one failing engine coroutine from cancelling the others in the shared
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val user = AuthStub.USER_ID

    @After fun end() = scope.cancel()

    private fun engine(
        appId: String, device: String, config: (EventSyncConfig) -> EventSyncConfig = { it }, clock: Clock = Clock.System,
    ): Pair<EventSyncEngine, RoomEventStore> {
        // One database per app id and device pair keeps the simulated devices' local state apart.
        val store = RoomEventStore(createEventSyncDatabase(ctx, "$appId-$device.db").dao())
        val engine = createEventSyncEngine(
            config = config(EventSyncConfig(appId = appId, syncUrl = url, authBaseUrl = url)),
            auth = auth,
            store = store,
            http = http,
            scope = scope,
            clock = clock,
            webSocketFactory = { onSync -> KtorSyncWebSocket(url, appId, auth, scope, onSync) },
        )
        return engine to store
    }

    private suspend fun signIn() = auth.signIn(AuthStub.EMAIL, AuthStub.PASSWORD)

    private suspend fun waitFor(check: suspend () -> Boolean) {
        // Checks up to 100 times, 100 ms apart (about ten seconds), then makes a last check that
        // fails the test with "timed out".
        repeat(100) { if (check()) return; delay(100) }
        assertTrue("timed out", check())
    }

    private suspend fun titles(lists: ListsRepository) = lists.lists().map { it.title }

    /** Each list its own encryption scope. */
    private val perList = { c: EventSyncConfig -> c.copy(enableEncryption = true, scopeResolver = { it.substringAfter(':') }) }

    @Test
    fun anonymousEventsStayLocalAndRetentionDropsOldAndSurplusOnes() = runBlocking {
        // Signed out, every event is anonymous and local only.
        auth.signOut()
        var now = Instant.parse("2025-01-01T00:00:00Z")
        // now is mutable, so the test moves time forward by hand.
        val clock = object : Clock { override fun now() = now }
        val (engine, store) = engine("anon", "a", { it.copy(anonymousRetention = AnonymousRetention(maxEvents = 2, maxAgeDays = 30)) }, clock)
        val changed = mutableListOf<String>()
        engine.onAggregateChange { changed += it }
        engine.start()
        val lists = ListsRepository(engine)
        // "alt" is created at the start time, 40 days before the others, beyond the 30-day limit.
        lists.createList("alt")
        now += 40.days
        for (n in 0..2) { lists.createList("neu $n"); now += 1.seconds }

        // "alt" is too old, and "neu 0" is the oldest beyond the cap of 2, so only two lists
        // remain.
        assertEquals(listOf("neu 1", "neu 2"), titles(lists))
        // Only the two surviving events stay queued.
        assertEquals(2, store.outboxCount())
        // Four lists were created and four change notifications were recorded.
        assertEquals(4, changed.size)
        assertTrue(engine.hasPendingAnonymousEvents())
        // No anonymous event reached the server under this app id.
        assertTrue(SyncStub.events.keys.none { it.startsWith("anon/") })
    }

    @Test
    fun signInClaimsAndPushesAndASecondDevicePullsTheSameLists() = runBlocking {
        auth.signOut()
        // Seeding the subscription lets the server accept pushes for this user.
        SyncStub.subscribed += "lists/$user"
        val (a, storeA) = engine("lists", "a")
        a.start()
        val listsA = ListsRepository(a)
        listsA.toggleFavorite("q1")
        listsA.addToList(listsA.createList("Lesen"), "q2")

        // The auth session comes first, because the engine's claim takes the signed-in subject.
        signIn()
        val claim = a.signIn(auth.currentSubject()!!)
        assertEquals(8, claim.rewrittenEvents) // four events and their four outbox copies
        assertFalse(a.hasPendingAnonymousEvents())
        // An empty outbox after the claim means everything was pushed.
        assertEquals(0, storeA.outboxCount())
        assertEquals(4, SyncStub.events["lists/$user"]!!.size)

        val (b, _) = engine("lists", "b")
        b.start()
        // Device b pulls on start, so its lists equal a's without any further step.
        assertEquals(listsA.lists(), ListsRepository(b).lists())
        assertEquals(listOf("Favoriten", "Lesen"), titles(ListsRepository(b)))
    }

    @Test
    fun aWebSocketMessageMakesTheOtherDevicePull() = runBlocking {
        signIn()
        // Seeding the subscription lets the server accept pushes for this user.
        SyncStub.subscribed += "live/$user"
        val (a, _) = engine("live", "a")
        // With hourly polls, only a message over the socket can bring a's event to b within the
        // wait.
        val (b, storeB) = engine("live", "b", { it.copy(enableWebSocket = true, pollIntervalSeconds = 3600) })
        a.start()
        b.start()
        // Waits until a socket is registered before writing, so the notification has a receiver.
        waitFor { SyncStub.sockets["live/$user"].orEmpty().isNotEmpty() }
        ListsRepository(a).createList("live")
        waitFor { storeB.countEvents() == 1 }
        b.stop()
        // Stopping b closes its socket, and the server's record for it empties.
        waitFor { SyncStub.sockets["live/$user"].orEmpty().isEmpty() }
    }

    @Test
    fun paymentRequiredPausesSyncAndAnOutdatedSchemaStopsIt() = runBlocking {
        signIn() // no subscription yet: the stand-in answers 402
        // A one-second poll interval lets the later schema change be noticed quickly.
        val (engine, store) = engine("paid", "a", { it.copy(schemaHash = "v1", pollIntervalSeconds = 1) })
        var required = 0
        var outdated = 0
        engine.onSyncRequired = { required++ }
        engine.onSchemaOutdated = { outdated++ }
        engine.start()
        ListsRepository(engine).createList("wartet")
        // Both the flag and the callback are set by the time createList returns.
        assertTrue(engine.isSyncRequired)
        assertEquals(1, required)
        // The 402 left the entry queued without counting as a failed attempt.
        assertEquals(0, store.pendingOutbox(10).single().attempts)
        // Nothing was stored on the server for this app and user.
        assertEquals(null, SyncStub.events["paid/$user"])

        // Subscribed now, but the server moved on to another schema: the next poll stops the engine.
        SyncStub.schemaHashes["paid"] = "v2"
        SyncStub.subscribed += "paid/$user"
        // The poll after the subscription sees hash v2 against the configured v1.
        waitFor { outdated == 1 }
        // 2.5 seconds cover at least two more poll intervals, so a still-running engine would have
        // raised the count again.
        delay(2500)
        assertEquals(1, outdated)
    }

    @Test
    fun encryptedEventsAreCiphertextOnTheServerAndPlainOnTheOtherDevice() = runBlocking {
        signIn()
        SyncStub.subscribed += "enc/$user"
        val (a, storeA) = engine("enc", "a", { it.copy(enableEncryption = true) })
        a.start()
        val id = ListsRepository(a).createList("geheim")
        val onServer = SyncStub.events["enc/$user"]!!.single().payload.jsonPrimitive.content
        // The server copy is a string starting with "enc:1:" and does not contain the title.
        assertTrue(onServer.startsWith("enc:1:"))
        assertFalse(onServer.contains("geheim"))
        // The local copy keeps the plaintext payload.
        assertTrue(storeA.eventsForAggregate("list:$id").single().payload.toString().contains("geheim"))

        val (b, _) = engine("enc", "b", { it.copy(enableEncryption = true) })
        b.start()
        // Device b, signed in as the same user with encryption on, reads the plaintext title.
        assertEquals(listOf("geheim"), titles(ListsRepository(b)))
    }

    @Test
    fun aShreddedScopeCannotBeReadAndCountsAsDecryptFailure() = runBlocking {
        signIn()
        SyncStub.subscribed += "shred/$user"
        // perList maps "list:<id>" to scope "<id>", so each list is encrypted under its own key.
        val (a, _) = engine("shred", "a", perList)
        a.start()
        val lists = ListsRepository(a)
        lists.createList("bleibt")
        val gone = lists.createList("weg")
        // Only the "weg" list's scope loses its key; "bleibt" stays readable.
        a.shredScope(gone)

        val (b, _) = engine("shred", "b", perList)
        val failures = mutableListOf<DecryptFailure>()
        b.onDecryptFailure = { failures += it }
        b.start()
        // b pulls both lists but can decrypt only "bleibt".
        assertEquals(listOf("bleibt"), titles(ListsRepository(b)))
        assertEquals(1, b.stats().decryptFailures)
        // The failure names the aggregate whose scope was shredded.
        assertEquals("list:$gone", failures.single().aggregateId)
    }

    @Test
    fun signInEncryptsTheAnonymousOutboxAndHoldsItWhileAnEntryCannotBeEncrypted() = runBlocking {
        auth.signOut()
        SyncStub.subscribed += "reenc/$user"
        val (a, store) = engine("reenc", "a", perList)
        val errors = mutableListOf<Throwable>()
        a.onError = { errors += it }
        a.start()
        val lists = ListsRepository(a)
        // Both lists are created while signed out, so their outbox entries start as plaintext.
        lists.createList("bleibt")
        val gone = lists.createList("weg")
        signIn()
        a.shredScope(gone) // the key is gone before the anonymous entry could be encrypted with it
        a.signIn(user)

        // Exactly one error was reported, and it is a ScopeShreddedException.
        assertTrue(errors.single() is ScopeShreddedException)
        // Nothing was pushed, not even the entry that could be encrypted: the outbox is held as a
        // whole.
        assertEquals(null, SyncStub.events["reenc/$user"])
        val queued = store.pendingOutbox(10).map { it.envelope.payload.toString() }
        // The first entry was re-encrypted on sign-in, while the second still holds the plaintext
        // "weg".
        assertTrue(queued[0].contains("enc:1:"))
        assertTrue(queued[1].contains("weg"))
    }
}
