package ev.mana.zitare.android.data

import java.text.Normalizer
import java.util.Locale

/**
 * Tokenizer and substring scoring used for client-side search over
 * cached `[Quote]`s.
 *
 * Rules:
 *  - any character that is not a letter or digit is a token boundary;
 *  - all letters fold to lowercase and lose combining marks;
 *  - tokens shorter than 2 characters are dropped.
 */
object SearchTokenizer {
    fun normalize(raw: String): String {
        // `Locale.ROOT` so the default locale doesn't
        // influence the lowercase fold.
        val lower = raw.lowercase(Locale.ROOT)
        // Strip combining marks so accented and unaccented
        // variants match.
        val nfd = Normalizer.normalize(lower, Normalizer.Form.NFD)
        return nfd.replace(COMBINING_MARKS, "")
    }

    private fun isTokenBoundary(c: Char): Boolean =
        // Split on whitespace and any character that is not a
        // letter or digit. Letter-bearing scripts (CJK etc.) keep
        // their characters via `isLetterOrDigit`.
        c.isWhitespace() || !c.isLetterOrDigit()

    fun tokenize(raw: String): List<String> {
        val cleaned = normalize(raw)
        val parts = split(cleaned) { isTokenBoundary(it) }
        // Single-character tokens are dropped, so a query like "a b" yields no tokens at all.
        return parts.filter { it.length >= 2 }
    }

    /**
     * Per-quote score: 3 points per query token when every token
     * appears as a substring of the normalised text, otherwise 0.
     * A match of the whole space-joined phrase adds a bonus so it
     * outranks scattered single hits.
     */
    fun textScore(queryTokens: List<String>, normalizedText: String): Int {
        if (queryTokens.isEmpty()) return 0
        var score = 0
        for (token in queryTokens) {
            // This is a substring test, not a whole-word match: the token "art" matches "party".
            if (normalizedText.contains(token)) {
                score += 3
            } else {
                return 0  // all-tokens-must-match (AND semantics).
            }
        }
        // Phrase-adjacency bonus.
        val phrase = queryTokens.joinToString(" ")
        // Example: the tokens new and york against "i love new york" score 3 + 3 + 5 = 11. Against
        // "new-york" they score only 6, because the phrase is joined with a single space.
        if (normalizedText.contains(phrase)) {
            score += 5
        }
        return score
    }

    private inline fun split(text: String, predicate: (Char) -> Boolean): List<String> {
        val out = ArrayList<String>()
        val current = StringBuilder()
        for (ch in text) {
            if (predicate(ch)) {
                if (current.isNotEmpty()) {
                    out += current.toString()
                    current.clear()
                }
            } else {
                current.append(ch)
            }
        }
        // Flush the trailing token. Runs of boundaries never emit empty strings, since only a
        // non-empty buffer is added.
        if (current.isNotEmpty()) out += current.toString()
        return out
    }

    private val COMBINING_MARKS: Regex = Regex("\\p{Mn}+")
}
