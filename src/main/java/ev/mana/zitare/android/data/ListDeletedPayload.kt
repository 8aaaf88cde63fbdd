/*
 * Serializable payload that names the deleted list by its id alone.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ListDeletedPayload(val listId: String)
