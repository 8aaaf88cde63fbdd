/*
 * Seven const strings, inlined at compile time wherever they are referenced, so event types share
 * one spelling.
 */
package ev.mana.zitare.android.data

/** List event `type` strings. */
object ListEventType {
    const val RENAMED = "ListRenamed"
    const val REORDERED = "ListReordered"
    const val DELETED = "ListDeleted"
    const val ITEMS_REORDERED = "ListItemsReordered"
    const val CREATED = "ListCreated"
    const val QUOTE_ADDED = "QuoteAddedToList"
    const val QUOTE_REMOVED = "QuoteRemovedFromList"
}
