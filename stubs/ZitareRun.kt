// Host stand-in for the README's run command: Robolectric plays the Android device. It starts the stand-in
// servers, then ZitareApp and MainActivity, prints what the first screen shows (and saves a screenshot),
// then renders each home-screen widget and prints its texts. Not a test: surefire runs it only by name.
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.glance.ExperimentalGlanceApi
import androidx.glance.appwidget.compose
import ev.mana.zitare.android.MainActivity
import ev.mana.zitare.android.widget.DailyQuoteWidget
import ev.mana.zitare.android.widget.FavoritesQuoteWidget
import ev.mana.zitare.android.widget.RandomQuoteWidget
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZitareRun {
    companion object {
        @JvmStatic @BeforeClass fun servers() { println("stand-ins on " + StubServer.start()) }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @OptIn(ExperimentalGlanceApi::class)
    @Test fun start() {
        app.waitUntil(15_000) { app.onAllNodesWithText("", substring = true).fetchSemanticsNodes().size > 1 }
        app.waitForIdle()
        val texts = app.onAllNodesWithText("", substring = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        println("First screen:\n  " + texts.joinToString("\n  "))
        runCatching {
            val file = File(System.getProperty("zitare.screenshot", "target/zitare-start.png"))
            val root = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            app.runOnUiThread { root.draw(Canvas(bitmap)) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $file")
        }.onFailure { println("No screenshot: $it") }
        fun View.texts(): List<String> = when (this) {
            is TextView -> listOf(text.toString())
            is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
            else -> emptyList()
        }
        val context = app.activity.applicationContext
        listOf(DailyQuoteWidget(), RandomQuoteWidget(), FavoritesQuoteWidget()).forEach { widget ->
            val view = runBlocking { widget.compose(context) }.apply(context, FrameLayout(context))
            println("Widget ${widget::class.simpleName}: " + view.texts().joinToString(" | "))
        }
    }
}
