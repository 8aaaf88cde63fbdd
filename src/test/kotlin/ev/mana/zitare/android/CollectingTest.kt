/*
 * Covers favourites, the bookmark menu, sharing and the list screens by driving MainActivity and
 * then reading the list repository from the app's container. UI actions write asynchronously, so
 * until() polls a suspend check for up to 15 seconds instead of asserting once. Each test starts
 * with onboarding marked as seen, and tests whose names begin with "listDetail" run their effects
 * on a StandardTestDispatcher.
 */
package ev.mana.zitare.android

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SampleCorpus
import stubs.StubServer

/** Favourites, the bookmark menu, sharing and the list screens, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class CollectingTest {
    /**
     * Starts the shared server once, before any test in the class.
     */
    companion object {
        @JvmStatic @BeforeClass fun stubs() { StubServer.start() }
    }

    /**
     * lateinit because the rule below builds a new one for each test.
     */
    private lateinit var compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

    /**
     * A list's delete goes back once Room has stored the event. The rule's default dispatcher resumes that on
     * Room's thread; that test's effects run on the test dispatcher's queue instead, on the main thread as
     * under the app's own dispatcher. Scrolling waits on that queue, so it clicks without scrolling.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rules = TestRule { base, d ->
        compose = createAndroidComposeRule<MainActivity>(if (d.methodName.startsWith("listDetail")) StandardTestDispatcher() else EmptyCoroutineContext)
        // The outer onboarding rule stores the flag before the compose rule launches MainActivity.
        RuleChain.outerRule(onboardingSeen(true)).around(compose).apply(base, d)
    }

    /**
     * Waits for the text and clicks without scrolling, for the listDetail test, where tap's scroll
     * would wait on the test dispatcher's queue.
     */
    private fun click(text: String) = compose.see(text).performClick()

    /**
     * A getter, because the activity exists only after the rule has launched it.
     */
    private val lists get() = (compose.activity.application as ZitareApp).container.lists
    /**
     * Worked out from today's date, the same way the home screen picks its quote, so tests can
     * wait for its text.
     */
    private val daily = SampleCorpus.quotes[dailyIndex()]

    /**
     * runBlocking inside the predicate lets suspend repository calls be polled; a false result is
     * retried until the timeout.
     */
    private fun until(check: suspend () -> Boolean) = compose.waitUntil(15_000) { runBlocking { check() } }

    /**
     * The heart adds the daily quote to the single list flagged as favourites and removes it
     * again, and that list offers no delete.
     */
    @Test fun theHeartPutsTheQuoteIntoFavoritenAndTakesItOut() {
        compose.see(daily.text)
        compose.onNodeWithContentDescription("Favorit").performClick()
        // Waits for exactly one favourites list holding only the daily quote's slug.
        until { lists.lists().singleOrNull { it.isFavorites }?.items == listOf(daily.slug) }
        compose.tab("Listen")
        compose.tap("Favoriten")
        compose.see(daily.text)
        compose.onNodeWithText("Löschen").assertDoesNotExist() // the favourites stay
        compose.tap("Zurück")
        compose.tab("Heute")
        compose.see(daily.text)
        compose.onNodeWithContentDescription("Favorit").performClick()
        // single() expects the favourites list to be the only list and to still exist, now empty,
        // after the quote is taken out.
        until { lists.lists().single().items.isEmpty() }
    }

    /**
     * Checks that the menu creates a numbered list and that choosing the same list twice adds and
     * then removes the quote.
     */
    @Test fun theBookmarkMenuMakesListeNAndPutsTheQuoteInAndOut() {
        runBlocking { lists.createList("Gedichte") }
        compose.see(daily.text)
        compose.onNodeWithContentDescription("Zu Liste").performClick()
        compose.tap("Neue Liste…")
        // With "Gedichte" already present, the new list gets the default title "Liste 2".
        until { lists.lists().map { it.title } == listOf("Gedichte", "Liste 2") }
        // Round 0 adds the quote and round 1 takes it out again, so the same entry toggles
        // membership.
        repeat(2) { round ->
            compose.onNodeWithContentDescription("Zu Liste").performClick()
            compose.tap("Liste 2")
            until { lists.lists().last().items == if (round == 0) listOf(daily.slug) else emptyList() }
        }
    }

    @Test fun shareStartsAChooserWithTheTextAndTheLink() {
        compose.see(daily.text)
        compose.onNodeWithContentDescription("Teilen").performClick()
        // Robolectric records started activities instead of launching them, and
        // nextStartedActivity returns the chooser.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent sits inside the chooser under EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The shared text is the quote, a blank line, then the quote's web path built from its
        // slug.
        assertEquals("${daily.text}\n\nquotes.example/q/${daily.slug}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun listenCreatesAListByNameIgnoresABlankOneAndOpensIt() {
        compose.tab("Listen")
        compose.see("Meine Listen")
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithContentDescription("Liste anlegen").performClick()
        // Lets the UI settle, then checks that a name of only spaces created no list.
        compose.waitForIdle()
        assertEquals(emptyList<String>(), runBlocking { lists.lists() }.map { it.title })
        compose.onNode(hasSetTextAction()).performTextReplacement("Lieblingsverse")
        compose.onNodeWithContentDescription("Liste anlegen").performClick()
        // After typing, the name is also in the text field, so the match excludes nodes with a
        // set-text action to find the new list's row.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("Lieblingsverse") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Lieblingsverse") and !hasSetTextAction()).performClick()
        compose.see("Diese Liste ist leer", substring = true)
    }

    @Test fun listDetailShowsItsQuotesOpensOneRenamesAndDeletes() {
        // Takes the first two quotes of the sample corpus.
        val (first, second) = SampleCorpus.quotes
        runBlocking { lists.createList("Lesestoff").let { id -> lists.addToList(id, first.slug); lists.addToList(id, second.slug) } }
        compose.tab("Listen")
        click("Lesestoff")
        compose.see(second.text)
        click(first.text)
        // The quote screen shows its author, whose name is looked up through the quote's author
        // slug.
        compose.see("— ${SampleCorpus.authors.first { it.slug == first.author }.name}")
        // Goes back from the quote to the list's screen, on the UI thread.
        compose.activity.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        click("Umbenennen")
        compose.onNode(hasSetTextAction()).performTextReplacement("Abendlektüre")
        click("Speichern")
        compose.see("Abendlektüre")
        click("Löschen")
        compose.see("Meine Listen")
        compose.gone("Abendlektüre")
        // The delete must also remove the list from the repository, not only from the screen.
        assertEquals(emptyList<String>(), runBlocking { lists.lists() }.map { it.title })
    }
}
