/*
 * Opens a list by passing the route "list/" followed by the list's id to onOpen.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.ListState

private class ListsOpenListAction(
    private val onOpen: (String) -> Unit,
    private val list: ListState,
) : () -> Unit {
    override fun invoke() {
        onOpen("list/${list.id}")
    }
}
