/*
 * Serializable quote origin; every field defaults to null, so any may be missing when decoded.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

@Serializable
data class QuoteSource(
    val kind: String? = null,
    val title: String? = null,
    val year: Int? = null,
)
