/*
 * Payload of a REORDERED list event, carrying the list's new sortOrder.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ListReorderedPayload(val listId: String, val newSortOrder: Int)
