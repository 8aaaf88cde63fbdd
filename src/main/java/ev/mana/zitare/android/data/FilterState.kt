/*
 * Holds an immutable set of quote filters and tests quotes against them. Each single-valued field
 * must equal the quote's value. Each set field passes when the quote shares at least one slug with
 * it, and every active field must pass. Toggle methods return changed copies, so callers replace
 * their state rather than mutate it.
 */
package ev.mana.zitare.android.data

/** Empty = no filter applied. */
data class FilterState(
    val language: String? = null,
    val lengthBucket: String? = null,
    val form: String? = null,
    val themes: Set<String> = emptySet(),
    val regions: Set<String> = emptySet(),
    val epochs: Set<String> = emptySet(),
    val roles: Set<String> = emptySet(),
) {
    val isEmpty: Boolean
        get() = language == null && lengthBucket == null && form == null &&
                themes.isEmpty() && regions.isEmpty() && epochs.isEmpty() && roles.isEmpty()

    /**
     * Counts each non-null single field and each non-empty set once, so a filter with a language
     * and three themes reports 2.
     */
    val activeCount: Int
        get() {
            val singles = listOf(language, lengthBucket, form).count { it != null }
            return singles +
                (if (themes.isNotEmpty()) 1 else 0) +
                (if (regions.isNotEmpty()) 1 else 0) +
                (if (epochs.isNotEmpty()) 1 else 0) +
                (if (roles.isNotEmpty()) 1 else 0)
        }

    fun matches(q: Quote): Boolean {
        if (language != null && q.language != language) return false
        if (lengthBucket != null && q.lengthBucket != lengthBucket) return false
        if (form != null && q.form != form) return false
        // Slugs within one set act as alternatives: themes {a, b} passes a quote tagged only b.
        if (themes.isNotEmpty() && q.themeSlugs.none { it in themes }) return false
        if (regions.isNotEmpty() && q.regionSlugs.none { it in regions }) return false
        if (epochs.isNotEmpty() && q.epochSlugs.none { it in epochs }) return false
        if (roles.isNotEmpty() && q.roleSlugs.none { it in roles }) return false
        return true
    }

    fun toggleTheme(slug: String): FilterState = copy(themes = toggle(themes, slug))
    fun toggleRegion(slug: String): FilterState = copy(regions = toggle(regions, slug))
    fun toggleEpoch(slug: String): FilterState = copy(epochs = toggle(epochs, slug))
    fun toggleRole(slug: String): FilterState = copy(roles = toggle(roles, slug))

    /**
     * Toggling a slug that is already present removes it, so toggling the same slug twice restores
     * the original set.
     */
    private fun toggle(set: Set<String>, slug: String): Set<String> =
        if (slug in set) set - slug else set + slug

    companion object {
        val EMPTY = FilterState()
    }
}
