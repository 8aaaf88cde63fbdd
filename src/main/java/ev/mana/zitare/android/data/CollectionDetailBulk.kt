/*
 * Serializable wrapper for many CollectionDetail records; a missing collections field decodes as
 * an empty list.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CollectionDetailBulk(
  val collections: List<CollectionDetail> = emptyList(),
)
