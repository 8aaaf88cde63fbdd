/*
 * Maps a row index to a stable key by applying key to the ListState at that index in items.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.ListState

private class ListsItemKey(
    private val key: (ListState) -> Any,
    private val items: List<ListState>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
