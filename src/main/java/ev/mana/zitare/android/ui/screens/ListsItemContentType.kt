/*
 * Maps a row index to a content type by applying contentType to the ListState at that index in
 * items.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.ListState

private class ListsItemContentType(
    private val contentType: (ListState) -> Any,
    private val items: List<ListState>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
