/*
 * Serializable record of one collection; only slug and title are required, and the other fields
 * take their defaults when absent.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class CollectionDetail(
  val slug: String,
  val title: String,
  val description: String? = null,
  val kind: String? = null,
  val quotes: List<String> = emptyList(),
)
