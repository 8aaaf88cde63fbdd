/*
 * Turns a per-quote key function into an index lookup over items.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.Quote

private fun entityDetailItemKey(
    key: (Quote) -> Any?,
    items: List<Quote>,
) = { index: Int -> key(items[index]) }
