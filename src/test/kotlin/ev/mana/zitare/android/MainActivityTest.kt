/*
 * Checks how MainActivity starts and how it handles intents: onboarding on the first start and not
 * after a restart, a deep link on a cold start, a web path and shared text delivered to the
 * running activity. The outer rule clears the onboarding flag for tests whose names begin with
 * "firstStart" and sets it for all others, before the compose rule launches the activity.
 */
package ev.mana.zitare.android

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** The app's start and the intents it is handed. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @JvmStatic @BeforeClass fun stubs() { StubServer.start() }
    }

    /**
     * This rule launches MainActivity itself at the start of each test.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Wrapped in a TestRule so the test's name can decide the flag before the activity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain
        .outerRule(TestRule { base, d -> onboardingSeen(!d.methodName.startsWith("firstStart")).apply(base, d) }).around(compose)

    /**
     * Calls onNewIntent through the instrumentation on the UI thread, the way a running activity
     * receives a new intent.
     */
    private fun deliver(intent: Intent) = compose.runOnUiThread {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, intent)
    }

    @Test fun firstStartShowsOnboardingThenHeuteAndARestartGoesStraightThere() {
        compose.see("Zitate als Gemeingut")
        compose.tap("Weiter")
        compose.see("Was du hier kannst")
        compose.tap("Los geht's")
        val daily = quoteText(stubs.SampleCorpus.quotes[dailyIndex()].slug)
        compose.see(daily).assertIsDisplayed()
        // The recreated activity reads the stored flag, so the onboarding text must not come back.
        compose.activityRule.scenario.recreate()
        compose.see(daily).assertIsDisplayed()
        compose.onNodeWithText("Zitate als Gemeingut").assertDoesNotExist()
    }

    @Test fun aZitareLinkOpensItsScreenOnAColdStart() {
        // Closes the rule's activity so the link starts a fresh one with the link as its launch
        // intent.
        compose.activityRule.scenario.close()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("zitare://quote/carpe-diem"), ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            compose.see(quoteText("carpe-diem"))
            compose.see("— Horaz")
        }
    }

    @Test fun aWebPathOpensItsScreenWhileRunning() {
        compose.see("Heute")
        // An author's web path must open that author's screen, with one quote listed.
        deliver(Intent(Intent.ACTION_VIEW, Uri.parse("https://quotes.example/a/kant")))
        compose.see("Immanuel Kant")
        compose.see("Zitate (1)")
    }

    @Test fun sharedTextOpensEinreichenFilledIn() {
        compose.see("Heute")
        val shared = "Wer nichts weiß, muss alles glauben."
        // Shared plain text must open the submit form with the text already filled in.
        deliver(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shared))
        compose.see("Zitat vorschlagen")
        compose.see(shared)
    }
}
