/*
 * Hosts the Compose UI and routes incoming intents. onCreate collects the theme variant, light or
 * dark mode and reader scale from the app container's appearance flows and feeds them into
 * ZitareTheme and LocalReaderScale. It then handles the launch intent, and onNewIntent handles
 * later intents. handle turns a VIEW link or shared plain text into a route string and emits it on
 * IntentBus once a collector is subscribed.
 */
package ev.mana.zitare.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import ev.mana.tokens.ManaTheme
import ev.mana.zitare.android.data.DeepLinkRouter
import ev.mana.zitare.android.data.IntentBus
import ev.mana.zitare.android.data.ReaderScale
import ev.mana.zitare.android.data.ThemeMode
import ev.mana.zitare.android.ui.ZitareRoot
import ev.mana.zitare.android.ui.theme.LocalReaderScale
import ev.mana.zitare.android.ui.theme.ZitareTheme
import ev.mana.zitare.android.ui.theme.resolveDark
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appearance = (application as ZitareApp).container.appearance
        setContent {
            // The initial values draw the first frame before the flows deliver the stored
            // settings.
            val variant by appearance.themeVariant.collectAsState(initial = ManaTheme.BUCHSEITE.id)
            val mode by appearance.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
            val scale by appearance.readerScale.collectAsState(initial = ReaderScale.MEDIUM)
            ZitareTheme(variant, resolveDark(mode)) {
                CompositionLocalProvider(LocalReaderScale provides scale.factor) { ZitareRoot() }
            }
        }
        // Only on a fresh start: after recreation the launch intent has already been handled, and
        // handling it again would navigate a second time.
        if (savedInstanceState == null) handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    /** A VIEW link opens its screen; shared text opens Einreichen prefilled. */
    private fun handle(intent: Intent) {
        val route = when {
            // A link that DeepLinkRouter cannot resolve gives null, and the elvis return below
            // drops the intent.
            intent.action == Intent.ACTION_VIEW -> intent.data?.let(DeepLinkRouter::resolve)
            // The shared text is put on sharedText before the route is emitted, so it is already
            // there when Einreichen opens.
            intent.action == Intent.ACTION_SEND && intent.type == "text/plain" ->
                intent.getStringExtra(Intent.EXTRA_TEXT)?.let { IntentBus.sharedText.value = it; "einreichen" }
            else -> null
        } ?: return
        // The bus keeps no value for late collectors: wait until ZitareRoot collects.
        lifecycleScope.launch {
            // If lifecycleScope is cancelled before anyone subscribes, the route is never emitted.
            IntentBus.route.subscriptionCount.first { it > 0 }
            IntentBus.route.emit(route)
        }
    }
}
