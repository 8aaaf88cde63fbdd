/*
 * Click handler that, in a coroutine on the given scope, moves one list item a place earlier,
 * saves the new order and then bumps the version counter.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.MutableIntState
import ev.mana.zitare.android.di.AppContainer
import kotlinx.coroutines.launch

class MoveUpAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val refs: List<String>,
    private val index: Int,
    private val container: AppContainer,
    private val listId: String,
    private val version: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Removing at index and inserting at index - 1 swaps neighbours: [a, b, c] with index
            // 2 gives [a, c, b]; index must be at least 1.
            val new = refs.toMutableList().apply { add(index - 1, removeAt(index)) }
            container.lists.reorderItems(listId, new)
            // Runs only after reorderItems returns.
            version.intValue = version.intValue + 1
        }
    }
}
