/*
 * Content-type function for list detail rows that returns null for every index, so all rows share
 * one type.
 */
package ev.mana.zitare.android.ui.screens

import ev.mana.zitare.android.data.Quote

private class ListDetailItemContentType(
    private val quotes: List<Quote>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val quote = quotes[index]
        return null
    }
}
