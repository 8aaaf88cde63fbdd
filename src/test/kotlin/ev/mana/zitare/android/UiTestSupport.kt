package ev.mana.zitare.android

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import ev.mana.zitare.android.data.appearanceStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import stubs.SampleCorpus

/** Stores the onboarding flag before the rule inside it starts MainActivity. */
fun onboardingSeen(seen: Boolean) = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val app = ApplicationProvider.getApplicationContext<ZitareApp>()
            val store = app.container.onboarding
            runBlocking { if (seen) store.markSeen() else app.appearanceStore.edit { it.remove(store.SEEN) } }
            base.evaluate()
        }
    }
}

/** Waits until a node with this text shows (screens load from the stand-in server), then returns it. */
fun ComposeTestRule.see(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text, substring).onFirst()
}

/** Scrolls the node into view where it sits in a scrolling column, then clicks it. */
fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    val node = see(text, substring)
    runCatching { node.performScrollTo() }
    node.performClick()
}

/** Waits until no node shows this text. */
fun ComposeTestRule.gone(text: String) = waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** A bottom-bar tab (the screens' titles carry the same words but take no click). */
fun ComposeTestRule.tab(label: String) {
    waitUntil(15_000) { onAllNodes(hasText(label) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(hasText(label) and hasClickAction()).onFirst().performClick()
}

/** Suchen tab: types the query and waits for the quote's row. */
fun ComposeTestRule.search(query: String, expect: String) {
    tab("Suchen")
    see("Text oder Autor")
    onNode(hasSetTextAction()).performTextReplacement(query)
    see(expect)
}

fun quoteText(slug: String) = SampleCorpus.quotes.first { it.slug == slug }.text

/** The sample corpus's "Zitat des Tages" today: the day count indexes the sorted slugs. */
fun dailyIndex(): Int {
    val sorted = SampleCorpus.quotes.map { it.slug }.sorted()
    val slug = sorted[(java.time.LocalDate.now().toEpochDay() % sorted.size).toInt()]
    return SampleCorpus.quotes.indexOfFirst { it.slug == slug }
}
