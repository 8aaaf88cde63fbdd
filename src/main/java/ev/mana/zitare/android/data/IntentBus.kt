package ev.mana.zitare.android.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Process-wide bus for values that external Intents feed into the UI.
 * Values are held in memory only.
 */
object IntentBus {
    /** Route keys pushed in from outside the UI. */
    val route = MutableSharedFlow<String>(extraBufferCapacity = 4)

    /** Last text shared in from outside; null when there is none. */
    val sharedText = MutableStateFlow<String?>(null)
}
