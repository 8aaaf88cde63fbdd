/*
 * Suspend action that creates a list with the captured title, then clears newTitle and increments
 * version. These steps run in order, so the field clears and the version changes only after
 * createList returns. If createList throws, neither happens.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import ev.mana.zitare.android.di.AppContainer

import kotlinx.coroutines.CoroutineScope

private class ListsCreateListAction(
    private val container: AppContainer,
    private val title: String,
    private val newTitle: MutableState<String>,
    private val version: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        container.lists.createList(title)
        newTitle.value = ""
        version.intValue = version.intValue + 1
    }
}
