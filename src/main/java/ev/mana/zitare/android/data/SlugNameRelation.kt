/*
 * Holds a slug and name plus an optional relation, which decoding sets to null when it is absent.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SlugNameRelation(
    val slug: String,
    val name: String,
    val relation: String? = null,
)
