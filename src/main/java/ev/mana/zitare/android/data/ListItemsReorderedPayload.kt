/*
 * Serializable payload carrying a list's id and the new order of its items as refs.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ListItemsReorderedPayload(
    val listId: String,
    val orderedRefs: List<String>,
)
