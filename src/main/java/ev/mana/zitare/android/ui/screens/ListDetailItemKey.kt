/*
 * Adapts a key function that takes an index and a quote into one that takes only the index, by
 * looking up the quote in quotes.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.Quote

private class ListDetailItemKey(
    private val key: (Int, Quote) -> Any,
    private val quotes: List<Quote>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, quotes[index])
    }
}
