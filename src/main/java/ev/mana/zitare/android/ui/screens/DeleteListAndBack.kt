/*
 * Deletes the list by id through the container's lists, then runs onBack only after deletion
 * returns.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.di.AppContainer

class DeleteListAndBack(
    private val container: AppContainer,
    private val listId: String,
    private val onBack: () -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        container.lists.deleteList(listId)
        onBack()
    }
}
