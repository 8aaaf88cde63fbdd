/*
 * Turns a per-quote content-type function into an index lookup over items.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.Quote

private fun exploreItemContentType(
    contentType: (Quote) -> Any?,
    items: List<Quote>,
) = { index: Int -> contentType(items[index]) }
