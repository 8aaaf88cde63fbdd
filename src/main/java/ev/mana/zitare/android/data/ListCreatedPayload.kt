/*
 * Data for a newly created list, converted by the serializer that kotlinx.serialization generates.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ListCreatedPayload(
    val listId: String,
    val title: String,
    val kind: String,
    val isDefault: Boolean,
    val sortOrder: Int,
)
