/*
 * Serializable author list; a missing authors field decodes as empty.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthorDetailBulk(val authors: List<AuthorDetail> = emptyList())
