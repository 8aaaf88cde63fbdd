/*
 * Serializable role needing slug and name; a missing description decodes as null and missing
 * quotes as empty.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class RoleDetail(
    val slug: String,
    val name: String,
    val description: String? = null,
    val quotes: List<String> = emptyList(),
)
