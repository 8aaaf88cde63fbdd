/*
 * Checks the reading screens of MainActivity against the sample corpus: paging on the home screen,
 * quote details with translations and links, author, theme, region and tag screens, the Erkunden
 * filter and search. Each test starts past onboarding and waits on text through the shared
 * helpers, since screens load from the running stub server.
 */
package ev.mana.zitare.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SampleCorpus
import stubs.StubServer

/** The reading screens as ZitareRoot joins them, against the sample corpus. */
@RunWith(RobolectricTestRunner::class)
class ReadingTest {
    companion object {
        @JvmStatic @BeforeClass fun stubs() { StubServer.start() }
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(onboardingSeen(true)).around(compose)

    /**
     * Swipes away from the daily quote: to the next quote, or back to the previous one when the
     * daily quote is the last.
     */
    @Test fun heutePagesThroughTheCorpusFromTheDailyQuote() {
        val start = dailyIndex()
        compose.see(SampleCorpus.quotes[start].text).assertIsDisplayed()
        // With the daily quote at lastIndex there is no next page, so the test swipes right and
        // expects the quote at lastIndex − 1.
        val last = start == SampleCorpus.quotes.lastIndex
        compose.onNodeWithText(SampleCorpus.quotes[start].text).performTouchInput { if (last) swipeRight() else swipeLeft() }
        compose.see(SampleCorpus.quotes[if (last) start - 1 else start + 1].text).assertIsDisplayed()
    }

    /**
     * Opens a quote from search and checks its author, context and German translation, then opens
     * another and follows a link from its author's other quotes.
     */
    @Test fun aQuoteOpensWithTranslationsAuthorContextAndMoreByItsAuthor() {
        compose.search("scholae", quoteText("non-vitae-sed-scholae"))
        compose.tap(quoteText("non-vitae-sed-scholae"))
        compose.see("— Seneca")
        compose.see("Seneca tadelt die Philosophenschulen", substring = true)
        // Choosing the DE translation must show the German text of the Latin quote.
        compose.tap("DE")
        compose.see("Nicht für das Leben, sondern für die Schule lernen wir.").assertIsDisplayed()
        compose.tap("← Zurück")
        compose.search("versteht", quoteText("es-hoert-doch-jeder-nur"))
        compose.tap(quoteText("es-hoert-doch-jeder-nur"))
        compose.see("Mehr von Johann Wolfgang von Goethe")
        compose.tap(quoteText("edel-sei-der-mensch"))
        compose.see("Das Göttliche, 1783")
    }

    /**
     * Follows the author, theme, tag and region links from one quote, checking each screen's
     * details and quote counts.
     */
    @Test fun anAuthorAThemeARegionAndATagOpenFromTheirLinks() {
        compose.search("versteht", quoteText("es-hoert-doch-jeder-nur"))
        compose.tap(quoteText("es-hoert-doch-jeder-nur"))
        compose.tap("— Johann Wolfgang von Goethe")
        compose.see("1749 – 1832 · schreibt auf DE")
        compose.see("Frankfurt am Main (geb.) · Weimar (wirkte)")
        compose.tap("← Zurück")
        compose.tap("Weisheit")
        compose.see("Was man vom Leben lernt.")
        // The theme lists two quotes and the tag below lists seven.
        compose.see("Zitate (2)")
        compose.tap("Zurück")
        compose.tap("#Bekannt")
        compose.see("Zitate (7)")
        compose.tap("Zurück")
        compose.tap("← Zurück")
        compose.tab("Erkunden")
        // A region opened from Erkunden shows its type, parent and three quotes.
        compose.tap("Weimar")
        compose.see("Stadt · Teil von Deutschland")
        compose.see("Zitate (3)")
    }

    @Test fun erkundenFilterNarrowsAndResets() {
        compose.tab("Erkunden")
        // The Konto avatar overlaps the button's right half: tap its left edge.
        compose.see("Filter").performTouchInput { click(percentOffset(0.15f, 0.5f)) }
        // One filter narrows the twelve corpus quotes to 2, and adding a second narrows them to 1.
        compose.tap("Brief")
        compose.see("2 von 12")
        compose.tap("Kurz")
        compose.tap("Fertig")
        compose.see("1 von 12")
        compose.see(quoteText("non-vitae-sed-scholae"))
        // Resetting restores the Erkunden overview and removes the count line.
        compose.tap("Zurücksetzen")
        compose.see("Sammlungen")
        compose.onNodeWithText("1 von 12").assertDoesNotExist()
    }

    /**
     * Search must match both words in the text and an author's name, and drop quotes that no
     * longer match.
     */
    @Test fun suchenFindsAQuoteByAWordAndByItsAuthor() {
        compose.search("Verstandes", quoteText("habe-mut"))
        compose.gone(quoteText("carpe-diem"))
        compose.search("Shakespeare", quoteText("the-better-part-of-valour"))
        compose.see(quoteText("all-the-worlds-a-stage"))
        compose.gone(quoteText("habe-mut"))
        compose.tap(quoteText("the-better-part-of-valour"))
        // Opening the result shows its source line.
        compose.see("Henry IV, Part 1, 1597")
    }
}
