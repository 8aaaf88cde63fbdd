/*
 * Drives the account area of MainActivity end to end under Robolectric: the submit form with its
 * offline queue, sign-in and sign-out, the appearance settings, feedback and the about screen.
 * Each test opens the account screen through konto(), then checks both the visible text and the
 * state behind it: the container's submit queue, lists and appearance store, and what
 * QuotesApiStub, AuthStub and SyncStub have recorded. The per-test rule builds a fresh compose
 * rule inside the onboarding rule and picks its coroutine context from the test's name. The queue,
 * the appearance store and the stubs' records carry over between tests, so tests empty, restore or
 * filter that state themselves.
 */
package ev.mana.zitare.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.material3.Typography
import ev.mana.tokens.ManaTheme
import ev.mana.zitare.android.data.QuoteDraft
import ev.mana.zitare.android.data.ReaderScale
import ev.mana.zitare.android.data.ThemeMode
import kotlinx.coroutines.flow.first
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AuthStub
import stubs.QuotesApiStub
import stubs.SampleCorpus
import stubs.StubServer
import stubs.SyncStub

/** Einreichen, Konto and its sub-screens, from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * Runs once per class before any test, so every activity launched here talks to the same
     * running server and sees what earlier tests left in its records.
     */
    companion object {
        @JvmStatic @BeforeClass fun stubs() { StubServer.start() }
    }

    /**
     * lateinit because the rule below creates a new one for each test; it is only valid while a
     * test runs.
     */
    private lateinit var compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

    /** The feedback form goes back from OkHttp's thread: see CollectingTest's rule. */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rules = TestRule { base, d ->
        compose = createAndroidComposeRule<MainActivity>(if (d.methodName.startsWith("feedback")) StandardTestDispatcher() else EmptyCoroutineContext)
        // The onboarding rule is outer, so the flag is stored before the compose rule launches
        // MainActivity; in the other order the app would start on the onboarding screen.
        RuleChain.outerRule(onboardingSeen(true)).around(compose).apply(base, d)
    }

    /**
     * A getter rather than a field, because compose.activity exists only once the rule has
     * launched the activity.
     */
    private val container get() = (compose.activity.application as ZitareApp).container

    /**
     * Waits for the home screen before tapping the account icon, then for the about entry, so
     * callers can assume the account screen is showing.
     */
    private fun konto() {
        compose.see("Heute")
        compose.onNodeWithContentDescription("Konto").performClick()
        compose.see("Über zitare")
    }

    /**
     * Signs in through the container's auth with AuthStub's credentials, not through the UI;
     * runBlocking makes the sign-in finish before the next step.
     */
    private fun signIn() = runBlocking { container.auth.signIn(AuthStub.EMAIL, AuthStub.PASSWORD) }

    /** The queue's DataStore outlives a test's app; start each test with an empty one. */
    private fun emptyQueue() = runBlocking { repeat(container.submitQueue.pendingCount()) { container.submitQueue.deleteAt(0) } }

    /** Quote text and author; [licence] flips the licence switch (the last one). */
    private fun fillIn(text: String, licence: Boolean) {
        // Fields are picked by index: the first settable field takes the quote and the second the
        // author, so this relies on the form's field order.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(text)
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("Marie von Ebner-Eschenbach")
        // This only clicks the switch, so the result depends on its current state: the first call
        // turns it on, and the next call with licence = false leaves it on.
        if (licence) compose.onAllNodes(isToggleable()).onLast().performScrollTo().performClick()
    }

    /**
     * Three paths through one form: too-short text keeps the button disabled, a signed-out submit
     * only queues, and a signed-in submit reaches the API exactly once even when tapped twice.
     */
    @Test fun einreichenWantsTenCharactersQueuesSignedOutAndSubmitsSignedIn() {
        emptyQueue()
        konto()
        compose.tap("Zitat vorschlagen")
        compose.see("Wer hat das gesagt?")
        val button = compose.onNode(hasText("Vorschlagen") and hasClickAction())
        // "  Zu kurz  " is 11 characters raw but 7 once its outer spaces are trimmed, below ten,
        // so the button must stay disabled even with the licence switched on.
        fillIn("  Zu kurz  ", licence = true)
        button.assertIsNotEnabled()
        fillIn("Wer nichts weiß, muss alles glauben.", licence = false)
        button.assertIsEnabled().performScrollTo().performClick()
        compose.see("Gespeichert — wird beim Anmelden eingereicht.")
        // Signed out, the submit only queues: exactly one pending draft, since the queue was
        // emptied at the start.
        assertEquals(1, runBlocking { container.submitQueue.pendingCount() })
        signIn()
        fillIn("Die Zeit verweilt lange genug für den, der sie nutzen will.", licence = true)
        // Two taps in one frame, while the first submit is still on its way: one submission.
        val tap = button.performScrollTo().fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        // Both calls run in one block on the UI thread, so no recomposition can disable the button
        // between them; the count below then shows that only one request went out.
        compose.runOnUiThread { tap(); tap() }
        // The submit completes asynchronously, so this waits until the stub has recorded the draft
        // before the message is checked.
        compose.waitUntil(15_000) { QuotesApiStub.submissions.any { it.draft.text.startsWith("Die Zeit verweilt") } }
        // The expected message carries the slug the stub gave that submission, read back from its
        // record.
        compose.see("Eingereicht — wartet auf Moderation (${QuotesApiStub.submissions.last { it.draft.text.startsWith("Die Zeit") }.slug})")
        assertEquals(1, QuotesApiStub.submissions.count { it.draft.text.startsWith("Die Zeit verweilt") })
        emptyQueue() // the next test's app would flush the queued draft at its start
    }

    /**
     * Two drafts go straight into the queue so the screen opens with a count of two; deleting one
     * and flushing the other checks that the count follows and that the remaining draft reaches
     * the API.
     */
    @Test fun kontoShowsTheQueueDeletesOneAndFlushesTheRest() {
        emptyQueue()
        runBlocking {
            container.submitQueue.enqueue(QuoteDraft("Ein Entwurf, der gelöscht wird.", "de", "Anonym"))
            container.submitQueue.enqueue(QuoteDraft("Ein Entwurf, der nachgereicht wird.", "de", "Anonym"))
        }
        konto()
        compose.see("Vorgemerkt (2)")
        signIn()
        // The first remove button belongs to the first enqueued draft, which is why that draft's
        // text is the one expected to vanish.
        compose.onAllNodesWithContentDescription("Entfernen").onFirst().performScrollTo().performClick()
        compose.see("Vorgemerkt (1)")
        compose.gone("Ein Entwurf, der gelöscht wird.")
        compose.tap("Jetzt nachreichen")
        // The flush reports only the one draft left after the delete, and the queue header
        // disappears once nothing is pending.
        compose.see("1 nachgereicht.")
        compose.gone("Vorgemerkt (1)")
        assertTrue(QuotesApiStub.submissions.any { it.draft.text == "Ein Entwurf, der nachgereicht wird." })
    }

    /**
     * Covers the sign-in form's error path, the profile counts and history, the claiming of a list
     * made while signed out, and sign-out keeping local data.
     */
    @Test fun kontoVerwaltenRefusesAWrongPasswordSignsInWithProfileAndClaimedListsAndSignsOut() {
        // A submission already attributed to the stub user, so the profile has a history entry
        // before anything is submitted in this test.
        QuotesApiStub.submissions += QuotesApiStub.Submission(AuthStub.USER_ID, "stub-zitat", QuoteDraft("Ein früher eingereichtes Zitat.", "de", "Anonym"), "2024-05-01T10:00:00Z")
        // Adds the user's channel key to SyncStub.subscribed; the wait below looks for events
        // under that same key.
        SyncStub.subscribed += "zitare/${AuthStub.USER_ID}"
        // Created while signed out; after sign-in an event for this list must appear attributed to
        // the user, and after sign-out the list must still exist.
        val listId = runBlocking { container.lists.createList("Vor dem Anmelden") }
        konto()
        compose.tap("Anmelden, um Listen", substring = true)
        compose.onNode(hasText("E-Mail") and hasSetTextAction()).performTextReplacement(AuthStub.EMAIL)
        // A wrong password first, so the error text is checked before the right password is typed
        // into the same field.
        compose.onNode(hasText("Passwort") and hasSetTextAction()).performTextReplacement("falsch")
        val anmelden = compose.onNode(hasText("Anmelden") and hasClickAction())
        anmelden.performClick()
        compose.see("Fehlgeschlagen: E-Mail oder Passwort falsch")
        compose.onNode(hasText("Passwort") and hasSetTextAction()).performTextReplacement(AuthStub.PASSWORD)
        anmelden.performClick()
        compose.see("Angemeldet · ", substring = true)
        // The counts come from the stub's record instead of a fixed number, because other tests in
        // this class also submit as this user; with this seed and one earlier submission, both
        // counts read 2.
        val mine = QuotesApiStub.submissions.count { it.userId == AuthStub.USER_ID }
        compose.see("Eingereicht: $mine · Beiträge gesamt: $mine")
        compose.see("Verlauf ($mine)")
        compose.see("Ein früher eingereichtes Zitat.")
        // Waits until the sync stub holds an event for the pre-sign-in list that is attributed to
        // the user.
        compose.waitUntil(15_000) {
            SyncStub.events["zitare/${AuthStub.USER_ID}"].orEmpty().any { it.aggregateId == "list:$listId" && it.attributedToUserId == AuthStub.USER_ID }
        }
        compose.tap("Abmelden")
        compose.see("Abgemeldet (lokale Daten bleiben).")
        compose.see("Lesen & Sammeln geht ohne Konto", substring = true)
        // Only the list made before sign-in remains, with its title unchanged, after signing out.
        assertEquals(listOf("Vor dem Anmelden"), runBlocking { container.lists.lists() }.map { it.title })
    }

    /**
     * Seeds a tried theme, chooses dark mode, the TINTE theme and the large reader scale, then
     * checks that a restart keeps all three and that the home screen renders with them.
     */
    @Test fun aussehenSwitchesModeColourWorldAndReaderScaleAndKeepsThemAfterARestart() {
        val appearance = container.appearance
        // Adds TINTE's app id to the tried apps before Aussehen opens, and the test then taps
        // TINTE's label there.
        runBlocking { appearance.addTriedApps(listOf(ManaTheme.TINTE.appId)) }
        // The finally block puts back system mode, the BUCHSEITE variant and the medium scale,
        // because the appearance store outlives this test.
        try {
            konto()
            compose.tap("Aussehen")
            compose.tap("Dunkel")
            compose.tap(ManaTheme.TINTE.label)
            compose.tap(ReaderScale.LARGE.label)
            // Waits until the scale is stored before recreating the activity, otherwise the
            // restart could read the previous value.
            compose.waitUntil(15_000) { runBlocking { appearance.readerScale.first() == ReaderScale.LARGE } }
            // The recreated activity must read all three choices back from storage and show each
            // as selected.
            compose.activityRule.scenario.recreate()
            listOf("Dunkel", ManaTheme.TINTE.label, ReaderScale.LARGE.label).forEach { compose.see(it).assertIsSelected() }
            // Two back presses leave Aussehen and then the account screen, ending on the home
            // screen with the daily quote.
            repeat(2) { compose.activity.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } }
            val daily = SampleCorpus.quotes[dailyIndex()].text
            compose.see(daily)
            // Expected size is the default Material3 headlineSmall font size multiplied by LARGE's
            // factor, so the reader scale reaches the daily quote's text.
            assertEquals(Typography().headlineSmall.fontSize * ReaderScale.LARGE.factor, layoutOf(daily).layoutInput.style.fontSize)
            // The title text must use the primary colour of TINTE's dark scheme, showing that dark
            // mode and the theme apply together.
            assertEquals(ManaTheme.TINTE.dark.primary, layoutOf("Zitare").layoutInput.style.color)
        } finally {
            runBlocking { appearance.setThemeMode(ThemeMode.SYSTEM); appearance.setThemeVariant(ManaTheme.BUCHSEITE.id); appearance.setReaderScale(ReaderScale.MEDIUM) }
        }
    }

    /**
     * Reads the laid-out text through the node's GetTextLayoutResult action, which fills the
     * passed list; single() fails on zero or several results, and the unmerged tree reaches the
     * text node itself.
     */
    private fun layoutOf(text: String): TextLayoutResult {
        val node = compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode()
        return mutableListOf<TextLayoutResult>().also { node.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
    }

    /**
     * Runs on a StandardTestDispatcher because its name starts with "feedback"; after sending, the
     * screen returns to the account screen and AuthStub's last feedback carries the text in its
     * "message" field.
     */
    @Test fun feedbackReachesTheStandInAndGoesBack() {
        konto()
        compose.see("Wunsch, Problem oder Lob").performClick()
        compose.see("Dein Feedback")
        compose.onNode(hasSetTextAction()).performTextReplacement("Mehr Zitate von Seneca, bitte.")
        compose.see("Senden").performClick()
        compose.see("Über zitare")
        assertEquals("Mehr Zitate von Seneca, bitte.", AuthStub.feedback.last().second["message"]?.jsonPrimitive?.content)
    }

    /**
     * Only checks that the about screen opens with its heading text and the transparency section.
     */
    @Test fun ueberShowsTheAboutTextAndTheTransparencySection() {
        konto()
        compose.tap("Über zitare")
        compose.see("Zitare — offener Zitat-Korpus von mana")
        compose.see("Transparenz")
    }
}
