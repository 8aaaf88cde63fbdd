/*
 * Ranks quotes for a query: SearchTokenizer supplies the tokens and a text score, an author-name
 * bonus is added, quotes scoring zero are dropped and the rest are sorted.
 */
package ev.mana.zitare.android.data

/** In-memory substring search ranker. */
object SearchService {
    fun search(query: String, quotes: List<Quote>): List<Quote> {
        data class Scored(val quote: Quote, val score: Int)

        val tokens = SearchTokenizer.tokenize(query)
        // A blank query, or one whose tokens are all a single character, returns every quote in
        // its input order.
        if (tokens.isEmpty()) return quotes
        val scored = ArrayList<Scored>()
        for (quote in quotes) {
            val text = SearchTokenizer.normalize(quote.text)
            var score = SearchTokenizer.textScore(tokens, text)
            // Bonus when every query token appears in the author name.
            quote.authorName?.let { author ->
                val normAuthor = SearchTokenizer.normalize(author)
                if (tokens.all { normAuthor.contains(it) }) {
                    // For example, two tokens both found in the author add 4, so a quote matching
                    // only by author still passes the filter below.
                    score += tokens.size * 2
                }
            }
            if (score > 0) {
                scored += Scored(quote, score)
            }
        }
        // Ties on score fall back to ascending slug, so equal scores come out in a stable order.
        return scored
            .sortedWith(compareByDescending<Scored> { it.score }.thenBy { it.quote.slug })
            .map { it.quote }
    }
}
