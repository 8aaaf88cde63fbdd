/*
 * Renders the daily, favourites and random quote widgets through Glance into real Android views
 * and compares the texts they show. render() composes a widget and applies it to a FrameLayout,
 * texts() collects every TextView's text in order, and tap() clicks the first clickable view and
 * returns the intent that was started. The refresh test binds widget ids in Robolectric's
 * AppWidgetManager and steps the main looper until the redrawn view appears. The offline test
 * points the snapshot URL system property at an unreachable host and restores it afterwards.
 */
package ev.mana.zitare.android

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.compose
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import ev.mana.zitare.android.widget.DailyQuoteWidget
import ev.mana.zitare.android.widget.FavoritesQuoteWidget
import ev.mana.zitare.android.widget.FavoritesQuoteWidgetReceiver
import ev.mana.zitare.android.widget.FavoritesRefreshAction
import ev.mana.zitare.android.widget.RandomQuoteWidget
import ev.mana.zitare.android.widget.RandomQuoteWidgetReceiver
import ev.mana.zitare.android.widget.RandomRefreshAction
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SampleCorpus
import stubs.StubServer

/** The three home-screen widgets, rendered through Glance to real views. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    companion object {
        @JvmStatic @BeforeClass fun stubs() { StubServer.start() }
    }

    /**
     * No activity is launched by this rule; it only provides waiting and node lookup for
     * activities the tests launch themselves.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(onboardingSeen(true)).around(compose)

    private val app = ApplicationProvider.getApplicationContext<ZitareApp>()
    private val daily = SampleCorpus.quotes[dailyIndex()]
    /**
     * Widgets show each quote with an opening „ before its text, so the corpus list is built the
     * same way for membership checks.
     */
    private val corpus = SampleCorpus.quotes.map { "„${it.text}" }

    /**
     * Builds the expected author line: the author of the quote with this slug, after a dash.
     */
    private fun author(slug: String) = "— " + SampleCorpus.authors.first { a -> a.slug == SampleCorpus.quotes.first { it.slug == slug }.author }.name

    @OptIn(ExperimentalGlanceApi::class)
    private fun render(widget: GlanceAppWidget): View = runBlocking { widget.compose(app) }.apply(app, FrameLayout(app))

    /**
     * Walks the tree depth first, in child order, so the list follows the layout from top to
     * bottom.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Taps the card (the first clickable view) and returns the intent its action started. */
    private fun View.tap(): Intent {
        // Depth first, returning the first view with a click listener or null when there is none.
        fun View.clickable(): View? = if (hasOnClickListeners()) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).clickable() } }
        clickable()!!.performClick()
        // Robolectric records the started activity instead of launching it, so the intent can be
        // checked and launched by hand.
        return shadowOf(app).nextStartedActivity
    }

    @Test fun tageszitatShowsTheDailyPick() {
        // The daily widget shows its title, the quote with the opening mark and the author line,
        // in that order.
        assertEquals(listOf("Tageszitat", "„${daily.text}", author(daily.slug)), render(DailyQuoteWidget()).texts())
    }

    @Test fun favoritShowsAFavouriteElseTheDailyAndItsTapOpensThatQuote() {
        // Index 2 because the title and "Neu" come first; with no favourites the widget falls back
        // to the daily quote.
        assertEquals("„${daily.text}", render(FavoritesQuoteWidget()).texts()[2])
        // Any quote other than the daily one, so the switch to the favourite can be seen.
        val favourite = SampleCorpus.quotes.first { it.slug != daily.slug }
        runBlocking { app.container.lists.toggleFavorite(favourite.slug) }
        val card = render(FavoritesQuoteWidget())
        assertEquals(listOf("Favorit", "Neu", "„${favourite.text}", author(favourite.slug)), card.texts())
        val tap = card.tap()
        // The tap must carry the app's quote deep link for the favourite's slug, and launching it
        // must open that quote's screen.
        assertEquals("zitare://quote/${favourite.slug}", tap.dataString)
        ActivityScenario.launch<MainActivity>(tap).use {
            compose.see("← Zurück")
            compose.see(favourite.text)
        }
    }

    /**
     * Checks that the random widget shows a corpus quote, then runs both refresh actions on bound
     * widgets and checks their redrawn texts.
     */
    @Test fun zufallszitatShowsACorpusQuoteAndNeuRedrawsBothRefreshingWidgets() {
        val texts = render(RandomQuoteWidget()).texts()
        assertEquals(listOf("Zufallszitat", "Neu"), texts.take(2))
        assertTrue(texts[2], texts[2] in corpus)

        // WorkManager may already be set up by an earlier test in the process, and initialising it
        // twice would throw.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        val widgets = AppWidgetManager.getInstance(app)
        fun redraw(receiver: Class<out AppWidgetProvider>, action: ActionCallback, id: Int): List<String> {
            // Registers the id as a bound widget of this receiver, so the refresh action finds a
            // widget to redraw.
            shadowOf(widgets).addBoundWidget(id, AppWidgetProviderInfo().apply { provider = ComponentName(app, receiver) })
            runBlocking { action.onAction(app, AppWidgetId(id), actionParametersOf()) }
            // Glance's session times its frames by the clock, which Robolectric moves only when told.
            compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); shadowOf(widgets).getViewFor(id)?.texts().orEmpty().size > 2 }
            return shadowOf(widgets).getViewFor(id).texts()
        }
        // Separate ids, so each receiver's redraw has its own view.
        assertTrue(redraw(RandomQuoteWidgetReceiver::class.java, RandomRefreshAction(), 41)[2] in corpus)
        val favourite = SampleCorpus.quotes.last { it.slug != daily.slug }
        runBlocking { app.container.lists.toggleFavorite(favourite.slug) }
        assertEquals("„${favourite.text}", redraw(FavoritesQuoteWidgetReceiver::class.java, FavoritesRefreshAction(), 42)[2])
        // Cancels the work started by the refresh actions so it doesn't run into later tests.
        WorkManager.getInstance(app).cancelAllWork()
    }

    @Test fun withTheSnapshotHostDownTheCardSaysSoAndItsTapOpensTheApp() {
        // Saves the current URL so the finally block can restore it even if rendering throws.
        val url = System.getProperty("zitare.snapshotUrl")
        val card = try {
            System.setProperty("zitare.snapshotUrl", "http://127.0.0.1:9")
            render(DailyQuoteWidget())
        } finally {
            System.setProperty("zitare.snapshotUrl", url)
        }
        // With no snapshot reachable, the card shows only its title and the no-quote message.
        assertEquals(listOf("Tageszitat", "Kein Zitat verfügbar."), card.texts())
        val tap = card.tap()
        // A plain launch intent with no action and MainActivity as its component, which then opens
        // on the home screen.
        assertNull(tap.action)
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        ActivityScenario.launch<MainActivity>(tap).use { compose.see(daily.text) }
    }
}
