/*
 * Draws the quote at index as a compact row. Tapping it passes a route built from the slug to
 * onOpen; index must lie within quotes.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.ui.components.CompactQuoteRow

@Composable
internal fun LazyItemScope.ExploreQuoteItem(
    quotes: List<Quote>,
    index: Int,
    onOpen: (String) -> Unit,
) {
    val quote = quotes[index]
    // A slug "abc" yields the route "quote/abc".
    CompactQuoteRow(quote) { onOpen("quote/${quote.slug}") }
}
