/*
 * Runs ZitareApi and SubmitQueue from the Robolectric application's container against StubServer,
 * which is started once for the class. The tests cover submitting drafts, reading the profile and
 * pages of contributions, and flushing queued drafts while signed out and then signed in.
 * Submissions stored by the server persist between tests, so counts are compared with a baseline.
 * Each queue test signs out and empties the queue before it enqueues anything.
 */
package ev.mana.zitare.android.data

import androidx.test.core.app.ApplicationProvider
import ev.mana.core.net.manaHttpClient
import ev.mana.zitare.android.ZitareApp
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AuthStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class SubmissionTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private val container = ApplicationProvider.getApplicationContext<ZitareApp>().container
    /**
     * Only the text varies between drafts. The stub's quote endpoint rejects drafts that have no
     * author or whose text is outside 10..1000 characters.
     */
    private fun draft(text: String) = QuoteDraft(text, "de", authorName = "Marie von Ebner-Eschenbach")

    @Test
    fun submitProfileAndContributionsPage() = runBlocking {
        container.auth.signIn(AuthStub.EMAIL, AuthStub.PASSWORD)
        // A baseline is read instead of assuming zero, because earlier submissions by this account
        // stay on the server.
        val before = container.api.profile().submitCount
        val first = container.api.submit(draft("Aller Anfang ist schwer, sagt man."))
        val second = container.api.submit(draft("Aller Anfang ist schwer, sagt man."))
        // The slug is made from the first five words: "Aller Anfang ist schwer, sagt man."
        // lowercases and splits into aller, anfang, ist, schwer, sagt, man, which gives
        // aller-anfang-ist-schwer-sagt. The identical second text finds that slug taken and gets
        // the -2 suffix.
        assertEquals("aller-anfang-ist-schwer-sagt", first.slug)
        assertEquals("${first.slug}-2", second.slug)
        assertEquals("draft", second.status)

        val me = container.api.profile()
        assertEquals(AuthStub.EMAIL, me.email)
        assertEquals(before + 2, me.submitCount)
        // Contributions come back newest first, so limit 1 at offset 1 skips the second submission
        // and returns the first.
        val page = container.api.contributions(limit = 1, offset = 1)
        assertEquals(first.slug, page.contributions.single().quote?.slug)

        // "zu kurz" is 7 characters, below the 10 the stub requires, so the call fails with an
        // ApiException that carries status 422.
        val rejected = runCatching { container.api.submit(draft("zu kurz")) }.exceptionOrNull() as ApiException
        assertEquals(422, rejected.status)
    }

    @Test
    fun flushKeepsDraftsOn401AndDeliversThemSignedIn() = runBlocking {
        val queue = container.submitQueue
        container.auth.signOut()
        // Removing at index 0 once per pending entry empties the queue, so the counts below start
        // from zero.
        repeat(queue.pendingCount()) { queue.deleteAt(0) }
        queue.enqueue(draft("Die Zeit ist eine große Lehrmeisterin."))
        queue.enqueue(draft("Man muss das Unmögliche versuchen."))
        // While signed out, the server answers 401, so flush delivers nothing and both drafts stay
        // queued.
        assertEquals(0, queue.flush())
        assertEquals(2, queue.pendingCount())

        container.auth.signIn(AuthStub.EMAIL, AuthStub.PASSWORD)
        assertEquals(2, queue.flush())
        assertEquals(0, queue.pendingCount())
        val mine = container.api.contributions().contributions.map { it.quote?.text }
        assertTrue(mine.containsAll(listOf("Die Zeit ist eine große Lehrmeisterin.", "Man muss das Unmögliche versuchen.")))
    }

    @Test
    fun aDraftQueuedWhileAFlushWaitsForTheServerIsKept() = runBlocking {
        val queue = container.submitQueue
        container.auth.signOut()
        repeat(queue.pendingCount()) { queue.deleteAt(0) }
        val first = draft("Wer nichts weiß, muss alles glauben.")
        queue.enqueue(first)
        // The second draft is queued while the flush's request (answered 401) is on its way.
        val late = draft("Nichts ist so unglaublich wie die Wahrheit.")
        // The interceptor runs as the request leaves, so the late draft is added to the
        // container's queue while the flush below is still waiting for its 401.
        val http = manaHttpClient(OkHttp.create {
            addInterceptor { chain -> runBlocking { queue.enqueue(late) }; chain.proceed(chain.request()) }
        })
        val context = ApplicationProvider.getApplicationContext<ZitareApp>()
        // A separate SubmitQueue on the same context flushes through that client. The assertion
        // below expects the container's queue to hold the original draft and then the late one, so
        // the failed flush must not discard drafts that were enqueued during it.
        assertEquals(0, SubmitQueue(context) { ZitareApi(http, container.auth) }.flush())
        assertEquals(listOf(first, late), queue.pending().map { it.draft })
        repeat(2) { queue.deleteAt(0) }
    }
}
