/*
 * Click handler that passes the route "quote/" plus the quote's slug to onOpen.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.Quote

class OpenQuoteAction(
    private val onOpen: (String) -> Unit,
    private val quote: Quote,
) : () -> Unit {
    override fun invoke() {
        onOpen("quote/${quote.slug}")
    }
}
