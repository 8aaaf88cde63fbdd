/*
 * Serializable record of one text in one language, with an optional translator.
 */
package ev.mana.zitare.android.data

import kotlinx.serialization.Serializable

/**
 * Because translator defaults to null, decoded data may omit that field.
 */
@Serializable
data class Translation(
    val language: String,
    val text: String,
    val translator: String? = null,
)
