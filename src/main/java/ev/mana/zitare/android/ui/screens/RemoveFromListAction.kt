/*
 * Click handler that, in a coroutine on the given scope, removes the quote from the list, matching
 * it by slug, and then increments the version counter.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.MutableIntState
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.di.AppContainer
import kotlinx.coroutines.launch

class RemoveFromListAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val container: AppContainer,
    private val listId: String,
    private val quote: Quote,
    private val version: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            container.lists.removeFromList(listId, quote.slug)
            // Runs only after removeFromList returns.
            version.intValue = version.intValue + 1
        }
    }
}
