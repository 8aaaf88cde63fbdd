/*
 * Pairs a slug with a name; kotlinx.serialization requires both fields when decoding, since
 * neither has a default.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class SlugName(val slug: String, val name: String)
