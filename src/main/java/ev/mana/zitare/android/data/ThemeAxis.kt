/*
 * Serializable slug and name, plus a nullable parentSlug that decodes as null when absent.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class ThemeAxis(
    val slug: String,
    val name: String,
    val parentSlug: String? = null,
)
