/*
 * Payload of a RENAMED list event, decoded by ListReducer.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ListRenamedPayload(val listId: String, val newTitle: String)
