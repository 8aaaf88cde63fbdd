package ev.mana.zitare.android.data

import android.net.Uri

/**
 * Resolves supported zitare deep-links to in-app browse paths.
 *
 * Returns a browse path string, or null for any URI that is not handled
 * (unsupported host/path or missing slug).
 *
 * Routes:
 *   - `zitare://<host>/:slug` for collection, language, author, tag, role,
 *     epoch, quote, theme -> `<host>/<slug>`
 *   - `zitare://region/:slug`, `zitare://place/:slug` -> `region/<slug>`
 *   - `/sprache/:lang`  -> `language/<lang>`
 *   - `/rolle/:role`    -> `role/<role>`
 *   - `/epoche/:epoch`  -> `epoch/<epoch>`
 *   - `/region/:code`   -> `region/<code>`
 *   - `/thema/:theme`   -> `theme/<theme>`
 *   - `/a/:slug`, `/c/:slug`, `/q/:slug`, `/t/:slug`
 *                       -> author, collection, quote, tag
 *   - `/search`, `/explore` -> `suchen`
 */
object DeepLinkRouter {

    /**
     * Map a platform [Uri] to a zitare browse path, or null if unsupported.
     */
    fun resolve(uri: Uri): String? = when (uri.scheme) {
        "zitare" -> resolveCustomScheme(uri)
        else -> resolveWebPath(uri.path ?: "")
    }

    // zitare://HOST/SLUG  ->  "HOST/SLUG" (host+first-path-segment form)
    private fun resolveCustomScheme(uri: Uri): String? {
        val host = uri.host ?: ""
        val slug = (uri.path ?: "").trim('/')
        return when (host) {
            "collection" -> slug.takeIf { it.isNotEmpty() }?.let { "collection/$it" }
            "language"   -> slug.takeIf { it.isNotEmpty() }?.let { "language/$it" }
            "author"     -> slug.takeIf { it.isNotEmpty() }?.let { "author/$it" }
            "region",
            "place"      -> slug.takeIf { it.isNotEmpty() }?.let { "region/$it" }
            "tag"        -> slug.takeIf { it.isNotEmpty() }?.let { "tag/$it" }
            "role"       -> slug.takeIf { it.isNotEmpty() }?.let { "role/$it" }
            "epoch"      -> slug.takeIf { it.isNotEmpty() }?.let { "epoch/$it" }
            "quote"      -> slug.takeIf { it.isNotEmpty() }?.let { "quote/$it" }
            "theme"      -> slug.takeIf { it.isNotEmpty() }?.let { "theme/$it" }
            else         -> null
        }
    }

    // /SEGMENT1/SEGMENT2  — split by "/" and match known prefixes.
    private fun resolveWebPath(path: String): String? {
        // Trim surrounding slashes, split into non-empty segments.
        val segments = path.trim('/').split("/").filter { it.isNotEmpty() }
        val prefix = segments.firstOrNull() ?: return null
        val value  = segments.getOrNull(1)
        return when (prefix) {
            "sprache"-> value?.let { "language/$it" }
            "explore",
            "search" -> "suchen"
            "epoche" -> value?.let { "epoch/$it" }
            "random" -> null
            "region" -> value?.let { "region/$it" }
            "a"      -> value?.let { "author/$it" }
            "c"      -> value?.let { "collection/$it" }
            "q"      -> value?.let { "quote/$it" }
            "t"      -> value?.let { "tag/$it" }
            "heute"  -> null
            "rolle"  -> value?.let { "role/$it" }
            "thema"  -> value?.let { "theme/$it" }
            else -> null
        }
    }
}
