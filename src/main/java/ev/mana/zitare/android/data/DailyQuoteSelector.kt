package ev.mana.zitare.android.data

/**
 * Picks the shared "Zitat des Tages" for a calendar day.
 *
 * The day-of-epoch indexes a sorted slug ordering, so the day→slug mapping
 * is deterministic for the same set of slugs.
 */
object DailyQuoteSelector {
    /**
     * Returns the slug of the quote for [epochDay] (days since the Unix
     * epoch) from [slugs]. The input is sorted internally so callers
     * only need to supply the same *set* of slugs to stay consistent —
     * the mapping depends on content, never on caller-supplied ordering.
     * Returns null for an empty catalog.
     */
    fun slug(epochDay: Long, slugs: List<String>): String? {
        if (slugs.isEmpty()) return null
        val ordered = slugs.sorted()
        val n = ordered.size.toLong()
        val idx = (((epochDay % n) + n) % n).toInt()
        return ordered[idx]
    }
}
