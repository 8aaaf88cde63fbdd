/*
 * Returns null as the content type for every quote, so all quotes share one type.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.Quote

private fun exploreItemsDefaultContentType(quote: Quote) = null
